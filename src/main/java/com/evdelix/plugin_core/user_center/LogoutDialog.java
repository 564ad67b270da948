/*
 * Builds a logout confirmation dialog in code, with the app icon, a question, and cancel and
 * confirm buttons. Cancel only dismisses the dialog. Confirm dismisses it, runs the SDK logout
 * with a success toast through UserCenterCallback, and then closes whatever user-center dialog
 * DialogManger holds.
 */
package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelix.plugin_core.configs.HostSdkSwitchManager;

/**
 * 注销确认弹窗
 */
public class LogoutDialog extends Dialog {

    public LogoutDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels. At density 2.0 this gives 32 px, used for the outer padding
        // and for the gaps around the message and the buttons.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        ImageView logo = new ImageView(activity);
        // The application's own icon is the default logo. The view is added to the layout before
        // the switch manager receives it.
        logo.setImageResource(activity.getApplicationInfo().icon);
        root.addView(logo);
        HostSdkSwitchManager.getSdkSwitchInstance(activity).showLogoInLogoutPage(logo);

        TextView message = new TextView(activity);
        message.setText("确定要注销当前账号吗？");
        message.setPadding(0, padding, 0, padding);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setPadding(padding, 0, padding, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancel);
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setPadding(padding, 0, padding, 0);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before logout runs, and the user-center dialog is
                // closed last. The null check covers a logout confirmed before any user-center
                // dialog was created.
                dismiss();
                UserCenterCallback.logout(activity, "注销成功");
                if (DialogManger.getUserCenterDialog() != null) {
                    DialogManger.getUserCenterDialog().dismiss();
                }
            }
        });
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }
}
