/*
 * Fetches the push-notification image on an ImageFetchThread while loadImage blocks the caller,
 * polling for roughly ten seconds. The two threads share the volatile static fields bitmap,
 * loadFailed and imageUrl: loadImage resets them, the fetch thread sets bitmap or loadFailed, and
 * the poll stops on either. buildImageUrl takes the asset host from default shared preferences.
 * resolvePandoraHost and fetchDatacenter query a configuration service in two requests, datacenter
 * first and then its URL set, and cache the pandora host for the process.
 */
package com.solsatra.android.GAND.GloftWAMP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import httpkit.client.core.api.HttpClient;
import httpkit.client.core.api.handler.ResponseHandler;
import httpkit.client.core.impl.basic.BasicHttpClient;

public final class PushImageLoader {

	/**
	 * volatile lets the polling loop in loadImage see writes made by the fetch thread without
	 * locking.
	 */
	static volatile Bitmap bitmap = null;
	static volatile Boolean loadFailed = Boolean.valueOf(false);
	static volatile String imageUrl = null;

	/**
	 * Created lazily; a host is stored only when non-empty, so a failed lookup is retried on the
	 * next call.
	 */
	private static HashMap<String, String> pandoraCache;
	
	/**
	 * Gets the Bitmap for the PushImage.
	 * 
	 * @return Bitmap for the PushImage
	 */
	public static Bitmap getBitmap() {
		return bitmap;
	}
	
   private static String resolvePandoraHost() {
      if ( PushConfig.clientId == null || PushConfig.clientId.isEmpty() ) {
         return null;
      }      
      if ( pandoraCache == null ) {
         pandoraCache = new HashMap<String, String>();
      }

      String pandoraHost = pandoraCache.get( "pandora" );      
      if ( pandoraHost != null && !pandoraHost.isEmpty() ) {
         return pandoraHost;
      }
      
      HttpURLConnection urlConnection = null;
      try {
         String dcName = fetchDatacenter();
         if ( dcName == null ) return null;
      
         // Both requests must succeed, because the datacenter name from the first one is part of
         // this second URL.
         URL url = new URL( "https://config.service.example:443/config/"  + PushConfig.clientId + "/datacenters/" + dcName + "/urls" );
         
         urlConnection = (HttpURLConnection) url.openConnection();         
         int responseCode = urlConnection.getResponseCode();
         
         if ( responseCode != HttpURLConnection.HTTP_OK ) {         
            return null;
         }

         InputStream in = urlConnection.getInputStream();
         BufferedReader bufferedreader = new BufferedReader( new InputStreamReader( in ) );
         StringBuffer body = new StringBuffer();
         String line = null;
         
         while ( ( line = bufferedreader.readLine() ) != null ) {
            // readLine strips line endings, so lines are rejoined with '\r', which the JSON parser
            // skips as whitespace.
            body.append( line ).append( '\r' );
         }
         
         bufferedreader.close();      
      
         // Accepts an object with a pandora key or an array whose first element has one; an object
         // lacking the key also falls through to the array parse, which fails and leaves the host
         // null.
         try {
            JSONObject data = new JSONObject( body.toString() );        
            pandoraHost = data.getString( "pandora" );
         } catch ( JSONException e ){
            try {
               JSONArray jsonArray = new JSONArray( body.toString() );         
               JSONObject data = new JSONObject( jsonArray.get( 0 ).toString() );
              
               pandoraHost = data.getString( "pandora" );         
            } catch ( JSONException e2 ){
            }
         }
                          
         if ( pandoraHost != null && !pandoraHost.isEmpty() ) {
            pandoraCache.put( "pandora", pandoraHost );
         }
      } catch ( UnknownHostException uhe ) {
         return null;
      } catch ( Exception e ) {
         return null;
      } finally {
         if ( urlConnection != null ) urlConnection.disconnect();
      }

      return pandoraHost;
   }
   
   /**
    * Returns the name from a single object, or from the first array entry whose status is active
    * and whose preferred flag is true; any error, non-200 reply or lack of a match gives null.
    */
   private static String fetchDatacenter() {
      HttpURLConnection urlConnection = null;
      try {
         URL url = new URL( "https://config.service.example:443/config/" + PushConfig.clientId +"/datacenters" );         
         urlConnection = (HttpURLConnection) url.openConnection();         
         int responseCode = urlConnection.getResponseCode();
         
         if ( responseCode != HttpURLConnection.HTTP_OK ) {         
            return null;
         }

         InputStream in = urlConnection.getInputStream();
         BufferedReader bufferedreader = new BufferedReader( new InputStreamReader( in ) );
         StringBuffer body = new StringBuffer();
         String line = null;
         
         while ( ( line = bufferedreader.readLine() ) != null ) {
            body.append( line ).append( '\r' );
         }

         bufferedreader.close();      
      
         try {
            JSONObject data = new JSONObject( body.toString() );        
            return data.getString( "name" ); 
         } catch ( JSONException e ){
            try {
               JSONArray jsonArray = new JSONArray( body.toString() );         
            
               // pick the first datacenter that is active and preferred
               for ( int i = 0 ; i < jsonArray.length() ; i++ ) {
                  JSONObject data = jsonArray.getJSONObject( i );
             
                  // These getters throw on an absent key, and that ends the whole scan with null.
                  // For entries b with status idle and c with status active and preferred true,
                  // the result is c; if b lacked its status key, the result would be null.
                  String name = data.getString( "name" );
                  String status = data.getString( "status" );
                  Boolean preferred = data.getBoolean( "preferred" );
               
                  if ( status.equals( "active" ) && preferred ) {
                     return name;
                  }
               }
           
            } catch ( JSONException e2 ){
            }
         }
      } catch ( Exception e ) {
         return null;
      } finally {
         if ( urlConnection != null ) urlConnection.disconnect();
      }

      return null;
   }
	
	/**
	 * Loads bitmap from local resources
	 * 
	 * @param context
	 *            The application context
	 * 
	 * @return true if the bitmap was loaded, false instead
	 */
	public static boolean loadLocalBitmap(Context context) {
		// Cleared first so a failed lookup never leaves an older image behind.
		bitmap = null;
		int resourceId = 0;
		try {
			resourceId = context.getResources().getIdentifier(PushConfig.imageName, "raw", context.getPackageName());
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		} catch (Exception e) {
			bitmap = null;
		}

		// getIdentifier returns 0 for an unknown name, so success needs both a decoded bitmap and
		// a positive id.
		return ((bitmap != null) && (resourceId > 0));
	}

	/**
	 * Loads the image into memory on a background thread and waits for it
	 * 
	 * @param context
	 *            the application context
	 * 
	 * @return value true if the image has been loaded
	 */
	public static boolean loadImage(Context context) {
		// Reset before the thread starts so the wait begins from a clean state.
		bitmap = null;
		imageUrl = null;
		loadFailed = Boolean.valueOf(false);

		Thread fetchThread = new ImageFetchThread(context);
		fetchThread.start();

		// The loop makes at most 21 checks (counter 1 to 21) with a 500 ms sleep after each, about
		// 10.5 s in all. The fetch thread is not joined, so it may still finish and write the
		// fields after a timeout.
		int counter = 0;
		// wait 10sec for response

		do {
			counter++;
			// stop waiting once we have the bitmap
			if (bitmap != null) {
				break;
			}
			if (loadFailed.booleanValue()) {
				break;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (counter <= 20);

		imageUrl = null;
		return bitmap != null;
	}
	
   /**
    * Queries the pandora host for the asset service; always yields null.
    */
   public static String resolveAssetHost(Context context) {
      // resolvePandoraHost may make two blocking network requests, so this must be called off the
      // Android main thread, as ImageFetchThread does.
      String pandoraHost = resolvePandoraHost();
      if ( pandoraHost != null ) {
         try {
            if ( !pandoraHost.isEmpty() ) {
               HttpClient client = new BasicHttpClient();
               String locateUrl = pandoraHost + "/locate?service=asset";
               new ResponseHandler( (byte) 0 );
               if ( client.getLastRequest().getResponse() != null ) {
                  throw new RuntimeException( "Stub!" );
               }
            }
         } catch ( Exception e ) {
         }
      }
      
      return null;
   }

   /**
    * Builds the image URL from the stored asset host, or from a freshly
    * resolved one when none is stored.
    */
   static String buildImageUrl(Context context) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      String assetHost;
      // Only an absent key triggers resolveAssetHost; a stored empty string is kept as the host.
      if ( preferences.contains( "iris_service" ) ) {
         assetHost = preferences.getString( "iris_service", "" );
      } else {
         assetHost = null;
      }
      if ( assetHost == null ) {
         assetHost = resolveAssetHost(context);
      }
      return assetHost != null ? "https://" + assetHost + "/assets/" + PushConfig.clientId + "/" + PushConfig.imageName : null;
   }
}
