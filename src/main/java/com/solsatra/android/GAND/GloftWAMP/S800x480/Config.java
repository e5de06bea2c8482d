/*
 * Holds process-wide defaults as public static mutable fields with no accessors or validation.
 * startApp reads screenWidth, screenHeight, allocateBuffers, runLibSetup and buildCrcTable during
 * the one-time GLLib initialization, so changes to those must be made before the first startApp to
 * have any effect.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

public final class Config {
    /**
     * Copied into GLLib.screenWidth and GLLib.screenHeight only while GLLib.initState is below
     * zero, that is, during the first initialization.
     */
    public static int screenWidth = 800;
    public static int screenHeight = 480;
    public static boolean setting3 = false;
    public static int setting4 = 0;
    public static int setting5 = 0;
    public static boolean setting6 = true;
    public static boolean setting7 = false;
    public static boolean setting8 = false;
    public static boolean setting9 = true;
    public static boolean setting10 = true;
    public static boolean setting11 = false;
    public static boolean setting12 = true;
    public static boolean setting13 = true;
    public static boolean setting14 = false;
    public static boolean setting15 = true;
    public static int setting16 = 30;
    public static boolean setting17 = true;
    public static int setting18 = 1;
    public static boolean setting19 = false;
    public static boolean setting20 = false;
    public static boolean setting21 = false;
    public static boolean setting22 = false;
    public static boolean setting23 = false;
    public static int setting24 = 3000;
    public static boolean setting25 = false;
    public static boolean setting26 = false;
    public static int setting27 = 2000;
    public static boolean setting28 = false;
    public static boolean setting29 = true;
    public static boolean setting30 = true;
    public static boolean setting31 = false;
    public static boolean setting32 = true;
    public static int setting33 = 1;
    public static boolean setting34 = false;
    public static boolean setting35 = false;
    public static int setting36 = 20;
    public static boolean setting37 = true;
    public static int setting38 = -6;
    public static int setting39 = -7;
    public static int setting40 = -5;
    public static int setting41 = -1;
    public static int setting42 = -2;
    public static int setting43 = -3;
    public static int setting44 = -4;
    public static int setting45 = -8;
    /**
     * When true, startApp allocates GLLib.primaryBuffer and GLLib.secondaryBuffer, each
     * GLLib.bufferSize bytes long.
     */
    public static boolean allocateBuffers = true;
    public static boolean setting47 = false;
    public static boolean setting48 = false;
    public static boolean setting49 = false;
    public static boolean setting50 = false;
    public static boolean setting51 = false;
    public static int setting52 = 0;
    public static int setting53 = 0;
    public static int setting54 = 8;
    public static int setting55 = 8;
    public static boolean setting56 = true;
    public static boolean setting57 = true;
    public static boolean setting58 = false;
    public static int setting59 = 50;
    public static boolean setting60 = false;
    public static boolean setting61 = true;
    public static int setting62 = 44;
    public static int setting63 = 11;
    public static boolean setting64 = true;
    public static int setting65 = 10;
    public static boolean setting66 = false;
    public static boolean setting67 = false;
    public static boolean setting68 = true;
    public static boolean setting69 = false;
    public static boolean setting70 = false;
    public static boolean setting71 = false;
    public static boolean setting72 = false;
    public static boolean setting73 = false;
    public static boolean setting74 = false;
    public static boolean setting75 = false;
    public static boolean setting76 = true;
    public static boolean setting77 = false;
    public static int setting78 = 0;
    public static boolean setting79 = false;
    public static boolean setting80 = false;
    public static boolean setting81 = false;
    public static boolean setting82 = false;
    public static boolean setting83 = false;
    public static int setting84 = 15;
    public static boolean setting85 = false;
    public static int setting86 = 256;
    public static boolean setting87 = false;
    public static boolean setting88 = false;
    public static boolean setting89 = true;
    public static boolean setting90 = false;
    public static boolean setting91 = false;
    public static boolean setting92 = false;
    public static boolean setting93 = false;
    public static boolean setting94 = false;
    public static boolean setting95 = false;
    public static boolean setting96 = false;
    public static int setting97 = -1;
    public static boolean setting98 = false;
    public static boolean setting99 = false;
    public static int setting100 = 4;
    public static boolean setting101 = true;
    public static boolean setting102 = true;
    public static boolean setting103 = false;
    public static boolean setting104 = true;
    public static int setting105 = 12;
    public static boolean setting106 = false;
    public static boolean setting107 = false;
    public static boolean setting108 = false;
    public static boolean setting109 = false;
    public static boolean setting110 = true;
    public static boolean setting111 = false;
    public static boolean setting112 = false;
    public static boolean setting113 = false;
    public static boolean setting114 = false;
    public static boolean setting115 = false;
    public static int setting116 = 25;
    public static boolean setting117 = false;
    public static int setting118 = 42;
    public static int setting119 = 0x100000;
    public static int setting120 = -1;
    public static int setting121 = 256;
    public static boolean setting122 = true;
    public static boolean setting123 = true;
    public static boolean setting124 = true;
    public static boolean setting125 = false;
    public static boolean setting126 = false;
    public static int setting127 = 1;
    public static boolean setting128 = false;
    public static boolean setting129 = false;
    /**
     * When true, startApp fills GLLib.crcTable with 256 CRC-32 entries unless GLLib.crcTableReady
     * is already set.
     */
    public static boolean buildCrcTable = true;
    public static boolean setting131 = true;
    public static boolean setting132 = false;
    public static boolean setting133 = true;
    public static boolean setting134 = false;
    public static boolean setting135 = true;
    public static int setting136 = 16;
    public static boolean setting137 = false;
    public static boolean setting138 = false;
    public static boolean setting139 = false;
    public static boolean setting140 = false;
    public static boolean setting141 = true;
    public static boolean setting142 = false;
    public static boolean setting143 = false;
    public static boolean setting144 = false;
    public static boolean setting145 = false;
    public static boolean setting146 = false;
    public static boolean setting147 = false;
    public static boolean setting148 = false;
    public static boolean setting149 = false;
    public static boolean setting150 = false;
    public static boolean setting151 = false;
    public static boolean setting152 = false;
    public static boolean setting153 = true;
    public static boolean setting154 = false;
    public static boolean setting155 = false;
    public static boolean setting156 = true;
    public static boolean setting157 = true;
    public static boolean setting158 = true;
    public static boolean setting159 = false;
    public static boolean setting160 = false;
    public static boolean setting161 = true;
    public static boolean setting162 = false;
    public static boolean setting163 = true;
    public static boolean setting164 = true;
    public static boolean setting165 = false;
    public static boolean setting166 = true;
    public static boolean setting167 = false;
    public static boolean setting168 = false;
    public static boolean setting169 = false;
    public static boolean setting170 = true;
    public static boolean setting171 = false;
    public static boolean setting172 = true;
    public static boolean setting173 = false;
    public static boolean setting174 = true;
    public static boolean setting175 = false;
    public static boolean setting176 = true;
    public static boolean setting177 = false;
    public static boolean setting178 = false;
    public static boolean setting179 = true;
    public static boolean setting180 = false;
    public static boolean setting181 = false;
    public static boolean setting182 = false;
    public static boolean setting183 = false;
    public static boolean setting184 = true;
    public static boolean setting185 = false;
    public static boolean setting186 = false;
    public static boolean setting187 = true;
    public static boolean setting188 = false;
    public static boolean setting189 = false;
    public static boolean setting190 = false;
    public static boolean setting191 = true;
    public static boolean setting192 = true;
    public static boolean setting193 = false;
    public static boolean setting194 = false;
    public static boolean setting195 = false;
    public static boolean setting196 = false;
    public static boolean setting197 = false;
    public static boolean setting198 = false;
    public static boolean setting199 = false;
    public static boolean setting200 = false;
    public static boolean setting201 = false;
    public static boolean setting202 = false;
    public static boolean setting203 = false;
    public static boolean setting204 = false;
    public static boolean setting205 = true;
    public static boolean setting206 = false;
    public static boolean setting207 = false;
    public static boolean setting208 = true;
    public static boolean setting209 = false;
    public static boolean setting210 = false;
    public static boolean setting211 = false;
    public static boolean setting212 = false;
    public static boolean setting213 = false;
    public static boolean setting214 = false;
    public static boolean setting215 = false;
    public static boolean setting216 = true;
    public static boolean setting217 = false;
    public static int setting218 = 300;
    public static boolean setting219 = true;
    public static boolean setting220 = false;
    public static boolean setting221 = true;
    public static boolean setting222 = false;
    public static boolean setting223 = false;
    public static boolean setting224 = true;
    public static boolean setting225 = false;
    public static boolean setting226 = true;
    public static boolean setting227 = false;
    public static boolean setting228 = true;
    public static boolean setting229 = false;
    public static boolean setting230 = true;
    public static boolean setting231 = false;
    public static boolean setting232 = false;
    public static boolean setting233 = false;
    public static int setting234 = 30000;
    public static boolean setting235 = false;
    public static boolean setting236 = false;
    public static boolean setting237 = false;
    public static boolean setting238 = false;
    public static boolean setting239 = false;
    public static boolean setting240 = true;
    public static boolean setting241 = true;
    public static boolean setting242 = true;
    public static int setting243 = 2;
    public static boolean setting244 = true;
    public static int setting245 = 0;
    public static String onlineFlagKey = "EnableOnline";
    public static int setting247 = 5;
    public static int setting248 = 20;
    public static int setting249 = 45000;
    public static boolean setting250 = true;
    public static boolean setting251 = true;
    public static boolean setting252 = true;
    public static boolean setting253 = false;
    public static boolean setting254 = false;
    public static boolean setting255 = false;
    public static boolean setting256 = false;
    public static boolean setting257 = true;
    public static boolean setting258 = false;
    public static boolean setting259 = false;
    public static boolean setting260 = true;
    public static boolean setting261 = false;
    public static boolean setting262 = false;
    public static int setting263 = 900;
    public static boolean setting264 = true;
    public static boolean setting265 = true;
    public static boolean setting266 = false;
    public static boolean setting267 = true;
    public static boolean setting268 = true;
    public static boolean setting269 = false;
    public static boolean setting270 = false;
    public static boolean setting271 = true;
    public static boolean setting272 = false;
    public static boolean setting273 = true;
    public static boolean setting274 = false;
    public static boolean setting275 = false;
    public static boolean setting276 = false;
    public static boolean setting277 = false;
    public static boolean setting278 = false;
    public static int setting279 = 10000;
    public static boolean setting280 = true;
    public static boolean setting281 = false;
    public static boolean setting282 = false;
    public static boolean setting283 = false;
    public static boolean setting284 = false;
    public static boolean setting285 = false;
    public static boolean setting286 = false;
    public static boolean setting287 = false;
    public static boolean setting288 = false;
    public static boolean setting289 = false;
    public static boolean setting290 = false;
    public static boolean setting291 = false;
    public static boolean setting292 = true;
    public static boolean setting293 = true;
    public static boolean setting294 = true;
    public static boolean setting295 = true;
    public static boolean setting296 = false;
    public static boolean setting297 = false;
    public static boolean setting298 = false;
    public static boolean setting299 = true;
    public static boolean setting300 = false;
    public static boolean setting301 = false;
    public static boolean setting302 = false;
    public static boolean setting303 = false;
    public static boolean setting304 = false;
    public static boolean setting305 = false;
    public static int setting307 = 200;
    public static boolean setting308 = false;
    public static boolean setting309 = false;
    public static int setting310 = 500;
    public static int setting311 = 5;
    public static int setting312 = 0xff00;
    public static int setting313 = 0;
    public static boolean setting314 = false;
    public static boolean setting315 = false;
    public static boolean setting316 = false;
    public static boolean setting317 = false;
    /**
     * When true, startApp calls GLLib.setup() after allocating the buffers and before building the
     * CRC table.
     */
    public static boolean runLibSetup = true;
    public static int setting319 = 100;
    public static boolean setting320 = false;
    public static boolean setting321 = true;
    public static boolean setting322 = true;
    public static boolean setting323 = true;
    public static int setting324 = 30000;
    public static boolean setting325 = true;
    public static boolean setting326 = true;
    public static boolean setting327 = false;
    public static boolean setting328 = true;
    public static int setting329 = 6;
    public static boolean setting330 = true;
    public static boolean setting331 = false;
    public static String setting332 = "";
    public static String setting333 = "";
    public static String setting334 = "";
    public static String setting335 = "";
    public static String setting336 = "";
    public static String setting337 = "";
    public static String setting338 = "";
    public static String setting339 = "";
    public static String setting340 = "";
    public static String setting341 = "";
    public static String setting342 = "";
    public static String setting343 = "";
    public static String setting344 = "";
    public static String setting345 = "";
    public static boolean setting346 = false;
    public static boolean setting347 = true;
    public static boolean setting348 = false;
    public static boolean setting349 = false;
    public static boolean setting350 = false;
    public static int setting351 = 5;
    public static int setting352 = 5000;
    public static boolean setting353 = true;
    public static boolean setting354 = false;
    public static int setting355 = 0;
    public static boolean setting356 = false;
    public static boolean setting357 = false;
    public static String portList = "5517,5518";
    public static boolean setting358 = false;
    public static boolean setting359 = false;
    public static boolean setting360 = false;
    public static boolean setting361 = false;
    public static boolean setting362 = false;
    public static boolean setting363 = true;
    public static boolean setting364 = true;
    public static boolean setting365 = true;
    public static boolean setting366 = false;
    public static boolean setting367 = true;
    public static boolean setting368 = false;
    /**
     * When true, units whose frame has collision rects are bounded by them.
     */
    public static boolean useCollisionRects = true;
}
