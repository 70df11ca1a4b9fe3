/*
 * Stand-in for the channel's sign-in and billing service, which can't be had here. Sign-in shows a
 * plain dialog with an account field; billing answers unpaid unless a test sets it paid.
 */
package channel.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.UUID;

public class ChannelService {
    public interface LoginListener {
        void onSuccess(String uid, String token, String nickname);

        void onFail(String reason);
    }

    public interface PayListener {
        void onResult(boolean paid);
    }

    private static String sUid;
    private static boolean sPaid;

    /** For a test's own call only: what billing answers from now on. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void login(Activity activity, final LoginListener listener) {
        final EditText account = new EditText(activity);
        account.setId(android.R.id.edit);
        account.setHint("账号");
        new AlertDialog.Builder(activity).setTitle("渠道登录").setView(account).setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = account.getText().toString().trim();
                        if (name.isEmpty()) {
                            listener.onFail("账号不能为空");
                            return;
                        }
                        sUid = name;
                        listener.onSuccess(name, UUID.randomUUID().toString(), name);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFail("取消登录");
                    }
                }).show();
    }

    public static void logout() {
        sUid = null;
    }

    public static void pay(String orderId, PayListener listener) {
        listener.onResult(sPaid && sUid != null);
    }
}
