/*
 * Picks a drawable resource ID from a mode number, a selection flag and the app type held in
 * CameraParmeras.CURRENT_APP_TYPE, through one lazily created instance. Callers go through
 * getInstance().resultID(mode, select). Modes 0 to 3 choose between a normal and an active icon of
 * one kind. Mode 4 returns a main logo and mode 5 an icon or logo. No match yields -1, and two app
 * types return -1001 in mode 5. The app type is read afresh at each comparison, so no state is
 * kept besides the instance itself.
 */
package com.selnelor.dv.ui.data;

import com.gku.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;

public class ResultResIDUtils {

    /**
     * Null until the first getInstance call, then the one object every caller shares.
     */
    private static ResultResIDUtils instance;

    /**
     * Creates the instance on first use and returns the same one on every later call.
     */
    public static ResultResIDUtils getInstance() {
        if (instance == null) {
            instance = new ResultResIDUtils();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private ResultResIDUtils() {
    }

    /**
     * For modes 0 to 3 and 5, select == 0 picks the first drawable and any other value, such as 1
     * or -1, picks the second. Example: with APP_YUTU current, resultID(1, 2) skips mode 0,
     * matches mode 1 and then YUTU, and since 2 != 0 it returns icon_video_select_yutu. An app
     * type or mode with no branch falls through to the final -1.
     */
    public int resultID(int mode, int select) {
        // Mode 0 lists six app types. APP_KBX is not among them, so for that type this mode ends
        // at the final -1.
        if (mode == 0) {
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (select == 0) {
                    return R.drawable.icon_camara_normal;
                } else {
                    return R.drawable.icon_camara_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                if (select == 0) {
                    return R.drawable.icon_camara_normal_yutu;
                } else {
                    return R.drawable.icon_camara_select_yutu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (select == 0) {
                    return R.drawable.icon_camara_normal_lamax;
                } else {
                    return R.drawable.icon_camara_ing_lamax;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (select == 0) {
                    return R.drawable.icon_camera_normal_x9;
                } else {
                    return R.drawable.icon_camera_select_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (select == 0) {
                    return R.drawable.icon_camara_normal_supermo;
                } else {
                    return R.drawable.icon_camara_ing_supermo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                if (select == 0) {
                    return R.drawable.icon_camara_normal_caddx;
                } else {
                    return R.drawable.icon_camara_ing_caddx;
                }
            }

        } else if (mode == 1) {
            // Mode 1 has the same six-way layout as mode 0, with video drawables in place of
            // camera drawables.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (select == 0) {
                    return R.drawable.icon_video_normal;
                } else {
                    return R.drawable.icon_video_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                if (select == 0) {
                    return R.drawable.icon_video_normal_yutu;
                } else {
                    return R.drawable.icon_video_select_yutu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (select == 0) {
                    return R.drawable.icon_video_normal_lamax;
                } else {
                    return R.drawable.icon_video_ing_lamax;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (select == 0) {
                    return R.drawable.icon_video_normal_x9;
                } else {
                    return R.drawable.icon_video_select_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (select == 0) {
                    return R.drawable.icon_video_normal_supermo;
                } else {
                    return R.drawable.icon_video_ing_supermo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                if (select == 0) {
                    return R.drawable.icon_video_normal_caddx;
                } else {
                    return R.drawable.icon_video_ing_caddx;
                }
            }

        } else if (mode == 2) {
            // Mode 2 follows the same layout. The YUTU and X9 drawables use the photo names, while
            // the other four use the picture names.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (select == 0) {
                    return R.drawable.icon_picture_normal;
                } else {
                    return R.drawable.icon_picture_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                if (select == 0) {
                    return R.drawable.icon_photo_normal_yutu;
                } else {
                    return R.drawable.icon_photo_select_yutu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (select == 0) {
                    return R.drawable.icon_picture_normal_lamax;
                } else {
                    return R.drawable.icon_picture_ing_lamax;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (select == 0) {
                    return R.drawable.icon_photo_normal_x9;
                } else {
                    return R.drawable.icon_photo_select_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (select == 0) {
                    return R.drawable.icon_picture_normal_supermo;
                } else {
                    return R.drawable.icon_picture_ing_supermo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                if (select == 0) {
                    return R.drawable.icon_picture_normal_caddx;
                } else {
                    return R.drawable.icon_picture_ing_caddx;
                }
            }

        } else if (mode == 3) {
            // Only APP_XTU returns a drawable in mode 3. The other listed types have empty
            // branches, so they reach the final -1.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (select == 0) {
                    return R.drawable.icon_personal_normal;
                } else {
                    return R.drawable.icon_personal_ing;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {

            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {

            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {

            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {

            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {

            }

        } else if (mode == 4) {
            // Mode 4 ignores select. SUPERMO, CADDX and KBX return -1 explicitly, which is the
            // same value as the fallthrough.
            if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                return R.drawable.logo_main_xtu;
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                return R.drawable.yutupro_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                return R.drawable.lamax_main_logo;
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                return R.drawable.logo_main_x9;
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                return -1;
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                return -1;
            } else if (resultCurrentAppType() == CameraParmeras.APP_KBX) {
                return -1;
            }
        } else if (mode == 5) {

            // KBX is tested first in mode 5 and returns its icon for any select value. The
            // remaining types split on select == 0.
            if (resultCurrentAppType() == CameraParmeras.APP_KBX) {

                return R.drawable.logo_icon_kbx600;

            } else if (resultCurrentAppType() == CameraParmeras.APP_XTU) {
                if (select == 0) {
                    return R.drawable.logo_icon_xtu;
                } else {
                    return R.drawable.logo_main_xtu;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_YUTU) {
                if (select == 0) {
                    return R.drawable.logo_icon_yutu;
                } else {
                    return R.drawable.yutupro_main_logo;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_LAMAX) {
                if (select == 0) {
                    return R.drawable.logo_icon_lamax;
                } else {
                    // For LAMAX a nonzero select gives lamax_main_logo_1, which is not the
                    // lamax_main_logo that mode 4 returns.
                    return R.drawable.lamax_main_logo_1;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_X9) {
                if (select == 0) {
                    return R.drawable.logo_icon_x9;
                } else {
                    return R.drawable.logo_main_x9;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_SUPERMO) {
                if (select == 0) {
                    return R.drawable.logo_icon_supermo;
                } else {
                    // -1001 differs from the -1 fallback, so a caller can tell this outcome apart
                    // from "no match" by its value.
                    return -1001;
                }
            } else if (resultCurrentAppType() == CameraParmeras.APP_CADDX) {
                if (select == 0) {

                    return R.drawable.logo_icon_caddx;
                } else {
                    return -1001;
                }
            }
        }

        // Reached for modes outside 0 to 5, for app types with no branch, and for mode 3 with any
        // type other than XTU. Example: resultID(3, 0) with APP_LAMAX current returns -1.
        return -1;
    }

    /**
     * Reads the static field on every call, so a change to CURRENT_APP_TYPE affects the next
     * resultID without rebuilding the instance.
     */
    public int resultCurrentAppType() {
        return CameraParmeras.CURRENT_APP_TYPE;
    }

}
