package com.syvatia.xueliang;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvatia.xueliang.utils.DialogUtils;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** Base of the account and main-menu tests: DialogUtils' one dialog, typing, fixture accounts, exits. */
public abstract class AppScreens extends ServerTest {
    /** DialogUtils keeps its dialog in a static slot that outlives the test's screens: close it. */
    @After
    public void closeDialog() {
        DialogUtils.dismissProgress();
    }

    /** The message of the DialogUtils dialog showing, or null. */
    protected static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(R.id.alert_content) != null ? d.findViewById(R.id.alert_content) : d.findViewById(R.id.alert_dialog_ok_cancel_content);
        return t.getText().toString();
    }

    protected static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A new account on the server, a copy of the first seed user (village 新河村). */
    protected static void account(String phone, String password) {
        JsonObject u = server.data.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
        u.addProperty("userid", phone);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        server.data.getAsJsonArray("users").add(u);
    }

    /** Runs r and returns the status it passed to System.exit (JDK 17's SecurityManager stops the exit), or -1. */
    protected static int exitStatus(Runnable r) {
        class Exit extends SecurityException {
            final int status;
            Exit(int status) { this.status = status; }
        }
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new Exit(status); }
        });
        try {
            r.run();
            return -1;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
