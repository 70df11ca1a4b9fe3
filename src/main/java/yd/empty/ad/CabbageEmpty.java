/*
 * Reports an ad load as successful right away, then shows a plain two-button dialog in place of an
 * ad, and reports the user's choice to CabbageADUtil as either a reward or a close.
 */
package yd.empty.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cabbage.ad.report.CabbageADUtil;

public class CabbageEmpty {

    public void loadAd(int adId, int adType, String adSdk, int courseId) {
        // All four parameters are ignored, so callers never see a load failure from this method.
        CabbageADUtil.setADLoadSuccess();
    }

    public void showRewardAD(Activity activity){
        showDialog(activity);
    }

    private void showDialog(Activity activity){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("提示");
        alertDialog.setIcon(null);
        alertDialog.setMessage("这仅仅是个测试的广告，并无实质展示，显示到这里说明广告可以顺利加载显示了！");
        // The positive button reports a reward and the negative one reports a close. Dismissing
        // the dialog with back or an outside tap reports neither.
        alertDialog.setPositiveButton("发奖励", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CabbageADUtil.setADReward();
            }
        });
        alertDialog.setNegativeButton("不发奖励", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CabbageADUtil.setADClose();
            }
        });
        alertDialog.show();
    }
}
