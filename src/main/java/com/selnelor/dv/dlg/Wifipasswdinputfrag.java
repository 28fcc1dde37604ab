/*
 * Dialog fragment that asks for a Wi-Fi password. newInstance stores the SSID in the fragment
 * arguments. onCreateDialog builds an AlertDialog titled with that SSID around a masked text
 * field. OK hands the SSID and the typed text to the listener; cancel just closes.
 */
package com.selnelor.dv.dlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the password of a camera Wi-Fi network before the app joins it.
 */
public class Wifipasswdinputfrag extends DialogFragment {

    public interface OnPasswordInputListener {
        void onPasswordInput(String ssid, String password);
    }

    private static final String ARG_SSID = "ssid";
    /**
     * Kept only in memory, not in the arguments. A recreated fragment needs it set again, or OK
     * does nothing.
     */
    private OnPasswordInputListener listener;

    public static Wifipasswdinputfrag newInstance(String ssid) {
        Wifipasswdinputfrag frag = new Wifipasswdinputfrag();
        Bundle args = new Bundle();
        args.putString(ARG_SSID, ssid);
        frag.setArguments(args);
        return frag;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments or a missing key both give an empty title and an empty SSID for the
        // listener.
        final String ssid = getArguments() == null ? "" : getArguments().getString(ARG_SSID, "");
        final EditText etPassword = new EditText(getActivity());
        // Text class with the password variation masks the typed characters.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setTitle(ssid)
                .setView(etPassword)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPasswordInput(ssid, etPassword.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
