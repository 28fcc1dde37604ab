package com.selnelor.dv.updateapp;

import android.content.Context;

import com.selnelor.dv.biz.DV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the firmware images shipped in the app's assets for a camera. An image is
 * "firmware/<model>_<version>.zip", where model is the camera's model (or name) up to its first
 * '-' (camera "X1-CAM" → model "X1").
 */
public class UpgradeManager {

    public static final String FIRMWARE_DIR = "firmware";

    /**
     * The asset paths of the images matching the device, newest first; empty when none match.
     */
    public static String[] getMatchedFirmware(Context context, DV.DeviceAttr deviceAttr) {
        return getMatchedFirmware(context, deviceAttr == null ? null : deviceAttr.model);
    }

    public static String[] getMatchedFirmware(Context context, String deviceName) {
        String model = getModel(deviceName);
        if (model.length() == 0) {
            return new String[0];
        }
        String[] names;
        try {
            names = context.getAssets().list(FIRMWARE_DIR);
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
        List<String> matched = new ArrayList<String>();
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(model + "_")) {
                    matched.add(FIRMWARE_DIR + "/" + name);
                }
            }
        }
        Collections.sort(matched, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareVersion(getFirmwareVersion(b), getFirmwareVersion(a));
            }
        });
        return matched.toArray(new String[matched.size()]);
    }

    /**
     * The model part of a camera name: the text before its first '-'.
     */
    public static String getModel(String deviceName) {
        if (deviceName == null) {
            return "";
        }
        int index = deviceName.indexOf('-');
        return (index >= 0 ? deviceName.substring(0, index) : deviceName).trim();
    }

    /**
     * The version in an image's name: "firmware/X1_30.9.0.zip" → "30.9.0".
     */
    public static String getFirmwareVersion(String assetPath) {
        String name = new File(assetPath).getName();
        if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        int index = name.indexOf('_');
        return index >= 0 ? name.substring(index + 1) : name;
    }

    /**
     * Compares two versions by their runs of digits, in order ("V1.2.0.20180612" is 1, 2, 0,
     * 20180612); returns <0, 0 or >0.
     */
    public static int compareVersion(String v1, String v2) {
        List<String> a = numbers(v1);
        List<String> b = numbers(v2);
        for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
            String x = i < a.size() ? a.get(i) : "0";
            String y = i < b.size() ? b.get(i) : "0";
            if (x.length() != y.length()) {
                return x.length() < y.length() ? -1 : 1;
            }
            int c = x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static List<String> numbers(String version) {
        List<String> list = new ArrayList<String>();
        if (version == null) {
            return list;
        }
        int i = 0;
        while (i < version.length()) {
            if (Character.isDigit(version.charAt(i))) {
                int start = i;
                while (i < version.length() && Character.isDigit(version.charAt(i))) {
                    i++;
                }
                String number = version.substring(start, i).replaceFirst("^0+", "");
                list.add(number.length() > 0 ? number : "0");
            } else {
                i++;
            }
        }
        return list;
    }
}
