package jack.nado.superspecification.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import jack.nado.superspecification.R;

/**
 * 进度对话框工具类
 */
public class UtilDialog {
    private static Dialog dialogProcess;

    /**
     * 显示进度对话框
     */
    public static void showDialogProcess(Context context) {
        closeDialogProcess();
        dialogProcess = new Dialog(context);
        dialogProcess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProcess.setContentView(R.layout.view_dialog_process);
        dialogProcess.setCanceledOnTouchOutside(false);
        dialogProcess.show();
    }

    /**
     * 关闭进度对话框，没有显示时不做任何事
     */
    public static void closeDialogProcess() {
        if (dialogProcess != null) {
            dialogProcess.dismiss();
            dialogProcess = null;
        }
    }
}
