/*
 * Connects the platform app lifecycle to one static GameEngine. The first startApp creates the
 * engine and, if GLLib is still uninitialized, sets it up once; every start then resumes the
 * engine, and pauseApp pauses it. destroyApp releases the sound pool, shuts down GameEngine.worker
 * and drops the engine, so the next start builds a new one.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

import java.util.Random;

import platform.micro.app.AppBase;
import platform.micro.ui.DisplayProvider;

public class GloftWAMP extends AppBase {
        @Override
        public final void startApp() {            
            if (loop == null)
            {
                loop = new GameEngine(this, DisplayProvider.getDisplay(this));
                // initState becomes 0 at the end of this block, so a restart after destroyApp
                // builds a new engine but skips the GLLib setup.
                if ( GLLib.initState < 0 ) {
                    GLLib.screenWidth = Config.screenWidth;
                    GLLib.screenHeight = Config.screenHeight;
                    
                    if ( Config.allocateBuffers ) {
                        GLLib.primaryBuffer = new byte[GLLib.bufferSize];
                        GLLib.secondaryBuffer = new byte[GLLib.bufferSize];
                    }
                    
                    if ( Config.runLibSetup )  {
                        GLLib.setup();
                    }

                    if ( Config.buildCrcTable && !GLLib.crcTableReady )  {
                        int i = 0;
                        GLLib.crcTable = new int[256];
                        // Builds the standard reflected CRC-32 table. Each entry is byte i shifted
                        // right eight times, with the polynomial XORed in whenever the low bit was
                        // 1; entry 0 stays 0 and entry 1 becomes 0x77073096.
                        for (i = 0; i < 256; i++) {
                           // Initializes CRC table entry.
                           int nEntry = i;
                           for (int j = 8; j > 0; j--) {
                              if ((nEntry & 1) == 1)
                                 nEntry = (nEntry >>> 1)
                                       ^ 0xEDB88320/* reversed CRC32 polynomial */;
                              else
                                 nEntry >>>= 1;
                           }
                           GLLib.crcTable[i] = nEntry;
                        }
                        GLLib.crcTableReady = true;
                    }
                    
                    // Seeding from the clock gives a different sequence on each first start, and
                    // an existing Random is reseeded rather than replaced.
                    long s = System.currentTimeMillis();
                    if(GLLib.random == null) {
                        GLLib.random = new Random(s);
                    } else {
                        GLLib.random.setSeed(s);
                    }

                    GLLib.initState = 0;
                    GLLib.running = false;
                }
            }
            loop.resume();
        }

        @Override
        public final void pauseApp() {
            loop.pause();
        }
 
        @Override
        public final void destroyApp() {
            if (loop != null)
            {
                if (GameEngine.soundPool != null)
                    GameEngine.soundPool.release();
                GameEngine.worker.shutdown();                
                loop = null;
            }
        }

        public static GloftWAMP instance = null;
        private static GameEngine loop = null;

        public GloftWAMP() {
           instance = this;
        }
}
