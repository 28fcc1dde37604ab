package com.selnelor.dv.biz;

import com.gku.xtugo.R;

/**
 * Shared constants: the texts of the camera's pushed events and the result of a camera command.
 */
public class Common {

    /**
     * Text of each pushed event, indexed by the event code (1..18). The codes are those of the
     * camera's push channel (see stubs/camera PROTOCOL): 5 SD removed, 6 SD error, 16 SD inserted,
     * 17 charger in, 18 charger out.
     */
    public static final int[] aEventStringRes = {
            R.string.core_event_unknown,
            R.string.core_event_1,
            R.string.core_event_2,
            R.string.core_event_3,
            R.string.core_event_4,
            R.string.core_event_5,
            R.string.core_event_6,
            R.string.core_event_7,
            R.string.core_event_8,
            R.string.core_event_9,
            R.string.core_event_10,
            R.string.core_event_11,
            R.string.core_event_12,
            R.string.core_event_13,
            R.string.core_event_14,
            R.string.core_event_15,
            R.string.core_event_16,
            R.string.core_event_17,
            R.string.core_event_18,
    };

    /** Result of DV.executeCommand: returnCode -1 is a failure, errorCode the camera's code. */
    public static class Result {
        public int returnCode;
        public int errorCode;

        public Result() {
        }

        public Result(int returnCode, int errorCode) {
            this.returnCode = returnCode;
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            return "Result{returnCode=" + returnCode + ", errorCode=" + Integer.toHexString(errorCode) + "}";
        }
    }
}
