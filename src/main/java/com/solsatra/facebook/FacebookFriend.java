/*
 * Holds one user's name parts, id, gender, selection flag, score and picture. Each string field
 * starts as the empty string, not null. getPicture builds the picture on demand from the shared
 * on-disk photo cache in FacebookManager. When no cached bytes exist, or decoding fails, it asks
 * FacebookManager to download them and returns null until a later call finds the data.
 */
package com.solsatra.facebook;

import game.engine.graphics.Image;

import java.io.InputStream;
import java.net.URL;

public class FacebookFriend
{
    public String name;
    public String firstName;
    public String lastName;
    public String middleName;
    public String id;
    public String gender;
    private Image picture;
    public boolean selected;
    public int score;
    public android.support.a.a_2[] badges;
    /**
     * fetchPictureUrl returns this value for a matching id instead of querying the network.
     */
    URL pictureUrl;
    
    public FacebookFriend() {
        this.name = "";
        this.firstName = "";
        this.lastName = "";
        this.middleName = "";
        this.id = "";
        this.gender = "";
        this.picture = null;
        this.selected = false;
        this.score = 0;
        this.badges = null;
        this.pictureUrl = null;
    }
    
    public final String getFirstName() {
        return this.firstName;
    }
    
    public final String getId() {
        return this.id;
    }
    
    public final String getLastName() {
        return this.lastName;
    }
    
    public final String getName() {
        return this.name;
    }
    
    /**
     * Returns null whenever the platform is not 1. Once a picture is decoded it is kept, and later
     * calls return it without reading the cache. openCachedPhoto throws for an id that was never
     * indexed, and the catch below handles it, so an unknown id also leads to a download request.
     */
    public final Image getPicture() {
        Image result = null;
        final int type = FacebookFacade.getType();
        try {
            if (type == 1) {
                if (this.picture == null && this.id != null && this.id.length() > 0) {
                    final InputStream in = FacebookManager.openCachedPhoto(this.id);
                    if (in != null) {
                        try {
                            // Decodes at the manager's current picture size, 50 by 50 unless
                            // setPictureSize changed it.
                            this.picture = Image.createImage(in, FacebookManager.pictureWidth, FacebookManager.pictureHeight);
                        }
                        finally {
                            in.close();
                        }
                        new StringBuilder("Facebook: create ID").append(this.id).append(" p:").append(this.picture);
                    }
                    else {
                        FacebookManager.requestPictureDownload(this.id);
                    }
                }
                result = this.picture;
            }
        }
        catch (Exception ex) {
            FacebookManager.requestPictureDownload(this.id);
        }
        return result;
    }
    
    public final boolean isSelected() {
        return this.selected;
    }
}
