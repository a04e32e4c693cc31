/*
 * Shows a yes/no alert and reports the pressed button to native code through
 * JniHelper.onDialogButtonTouched. Builder stores the title and description in the fragment's
 * arguments under the keys "title" and "description", and onCreateDialog reads those same keys
 * back. Renaming a key on only one side leaves the dialog blank.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SystemDialogFragment extends DialogFragment {
  
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Both buttons share this listener. The which value, BUTTON_POSITIVE or BUTTON_NEGATIVE,
        // is forwarded unchanged after the dialog is dismissed.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemDialogFragment.this.dismiss();
                JniHelper.onDialogButtonTouched(which);
            }
        };
        
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("description"))
                .setPositiveButton("네", buttonListener)
                .setNegativeButton("아니오", buttonListener)
                .create();
    }

    // The back key or a touch outside answers no, so native code always gets an answer.
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        JniHelper.onDialogButtonTouched(DialogInterface.BUTTON_NEGATIVE);
    }
    
    public static class Builder {
      
        private final static String TAG = "zipang";
        
        private final Activity mActivity;
        private String mTitle;
        private String mDescription;
        
        Builder(Activity activity) {
            mActivity = activity;
        }
        
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }
        
        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }
        
        /**
         * The text travels as fragment arguments rather than fields, so Android restores it if the
         * fragment is recreated.
         */
        public void show() {
            Bundle bundle = new Bundle();
            bundle.putString("title", mTitle);
            bundle.putString("description", mDescription);
            SystemDialogFragment newFragment = new SystemDialogFragment();
            newFragment.setArguments(bundle);
            newFragment.show(mActivity.getFragmentManager(), TAG);
        }
    }
}
