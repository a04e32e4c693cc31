/*
 * Shows a text-entry dialog and reports the result through two native callbacks. create wraps an
 * Activity. openKeyboard builds a horizontal layout with an EditText plus confirm and cancel
 * buttons, maps integer mode, flag and return-key codes onto Android input-type and IME-action
 * bits, shows the layout in an AlertDialog and asks for the soft keyboard. Confirming by button or
 * editor action sends the text to nativeDoneCallback, while the cancel button or an outside dialog
 * cancel calls nativeCancelCallback. mOpenKeyboard is the shared open state: openKeyboard does
 * nothing while it is set and closeKeyboard does nothing while it is clear, so each dialog is torn
 * down once.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Keyboard
{
		/**
		 * Return-key codes passed as returnType. They are constant expressions, so openKeyboard
		 * can use them as switch labels, and any value outside 0 to 4 falls to the default with no
		 * action.
		 */
		private final int kReturnTypeDefault    = 0;    ///< デフォルトのリターンキー
    private final int kReturnTypeDone       = 1;    ///< Done
    private final int kReturnTypeSend       = 2;    ///< Send
    private final int kReturnTypeSearch     = 3;    ///< Search
    private final int kReturnTypeGo         = 4;    ///< Go
    
    /**
     * Input-mode codes passed as inputMode; any other value leaves the input type at TYPE_NULL
     * before the flag bits are added.
     */
    private final int kInputModeAny         = 0;    ///< 制限なし
    private final int kInputModeEmailAddr   = 1;    ///< E-mailアドレス
    private final int kInputModeNumeric     = 2;    ///< 符号なし10進整数
    private final int kInputModePhoneNumber = 3;    ///< 電話番号
    private final int kInputModeUrl         = 4;    ///< URL
    private final int kInputModeDecimal     = 5;    ///< 符号付き10進数
    private final int kInputModeSingleLine  = 6;    ///< 単一行(alert textfield)
    
    /**
     * Input-flag codes passed as inputFlag; one call can pick only one of them, and an unknown
     * value adds no bits.
     */
    private final int kInputFlagPassword  = 0;  ///< パスワード入力
    private final int kInputFlagSensitive = 1;  ///< 入力候補を表示しない
    private final int kInputFlagInitialCapsWord = 2;  ///< 各単語の最初の文字を自動的に大文字にする
    private final int kInputFlagInitialCapsSentence = 3;  ///<  各文の最初の文字を自動的に大文字にする
    private final int kInputFlagInitialCapsAllCharacters = 4;  ///< 全ての文字を自動的に大文字にする

    private Activity mActivity = null;
	private LinearLayout mLayout = null;
    private EditText mInputEditText = null;
	/**
	 * True from the end of a successful openKeyboard until closeKeyboard or an outside cancel
	 * clears it.
	 */
	private boolean mOpenKeyboard = false;

    /**
     * Dialog from the latest openKeyboard; closeKeyboard cancels it.
     */
    private AlertDialog mDialog;

    private Keyboard()
    {
    }

    /**
     * Only way to get an instance, since the constructor is private; the activity supplies the
     * context for every view, the dialog, the window flag and the system services used later.
     */
    static Keyboard create(final Activity activity)
    {
    	final Keyboard keyboard = new Keyboard();
    	keyboard.mActivity = activity;
    	return keyboard;
    }
    
    //returnType → return 種類
    //inputMode →E-mail等の入力モード
    //inputFlag→Flag
    //maxLength→最長文字数
public void openKeyboard(final String message, final int inputMode, final int returnType, final int inputFlag ,final int maxLength)
{
	//すでに開いているならリターンする
	if(mOpenKeyboard == true){
		// A second call is dropped without any callback, so the caller only hears about the first
		// dialog.
		return;
	}
	
		//画面を格納しているレイアウト
	mLayout = new LinearLayout(mActivity);
	// Horizontal: the text field comes first, followed by the two buttons.
	mLayout.setOrientation(LinearLayout.HORIZONTAL);
			
	//入力エリア
	mInputEditText = new EditText(mActivity);
	mInputEditText.setHint(message);
	// Weight 1 lets the field take whatever width the two buttons leave.
	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT );
    params2.weight=1;
	mInputEditText.setFocusable(true);
	mInputEditText.requestFocus();
	mLayout.addView(mInputEditText,params2);
	
	//データの長さ
			if (maxLength > 0) {
                // A maxLength of zero or less leaves the length unlimited; setFilters replaces any
                // filters the field already had.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                mInputEditText.setFilters(filterArray);
            }
				
    //  入力タイプを指定（EditBox自体）
	//入力タイプ設定
	int type = android.text.InputType.TYPE_NULL;
        	// The whole input type is built in one int: class bits come from the mode here, extra
        	// bits come from the flag below, and the result is set once. For example,
        	// kInputModeDecimal gives a number class that accepts a sign and a decimal point.
        	switch (inputMode) {
            case kInputModeAny:
                // 何も入力しない場合にする場合は、毎回エラーになるので
                // デフォルトで何か値は設定しておく
                type = android.text.InputType.TYPE_CLASS_TEXT
                     |   android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case kInputModeEmailAddr:
                type = android.text.InputType.TYPE_CLASS_TEXT
                     |   android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case kInputModeNumeric:
                type = android.text.InputType.TYPE_CLASS_NUMBER
                     |   android.text.InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kInputModePhoneNumber:
                type = android.text.InputType.TYPE_CLASS_PHONE;
                break;
            case kInputModeUrl:
                type = android.text.InputType.TYPE_CLASS_TEXT
                     |   android.text.InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case kInputModeDecimal:
                type = android.text.InputType.TYPE_CLASS_NUMBER
                     |   android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
                     |   android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
                     |   android.text.InputType.TYPE_NUMBER_VARIATION_NORMAL;
                break;
            case kInputModeSingleLine:
                type = android.text.InputType.TYPE_CLASS_TEXT;
                break;
        }
               
	//入力フラグ設定
	switch(inputFlag)
	{
		case kInputFlagPassword:
			// A numeric mode takes the number password variation; otherwise password ORs in
			// TYPE_CLASS_TEXT on top of the mode's class bits, so with a phone mode they mix.
			if ((type & android.text.InputType.TYPE_MASK_CLASS) == android.text.InputType.TYPE_CLASS_NUMBER) {
				// Example: kInputModeNumeric with kInputFlagPassword gives the number class, the
				// signed flag and the number password variation.
				type = type | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				break;
			}
			type = type | android.text.InputType.TYPE_CLASS_TEXT
			| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case kInputFlagSensitive:
			type = type | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kInputFlagInitialCapsWord:
			type = type | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case kInputFlagInitialCapsSentence:
			type = type | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case kInputFlagInitialCapsAllCharacters:
			type = type | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;

		default:
			break;
		}
		mInputEditText.setInputType(type);
	
    // 全画面の入力UIを使わない
	int option = mInputEditText.getImeOptions();
	option = option | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
	mInputEditText.setImeOptions(option);
        
	//Return Key の設定
  	option = mInputEditText.getImeOptions();
    // Options are read again so NO_EXTRACT_UI stays set when the action is ORed in;
    // kReturnTypeDone, for instance, yields NO_EXTRACT_UI plus IME_ACTION_DONE.
    switch (returnType) {
        case kReturnTypeDefault:
            mInputEditText.setImeOptions( option | EditorInfo.IME_ACTION_NONE);
            break;
        case kReturnTypeDone://完了
            mInputEditText.setImeOptions( option | EditorInfo.IME_ACTION_DONE);
            break;
        case kReturnTypeSend:// 送信
            mInputEditText.setImeOptions( option | EditorInfo.IME_ACTION_SEND);
            break;
        case kReturnTypeSearch:// 検索
            option = option | EditorInfo.IME_ACTION_SEARCH;
            mInputEditText.setImeOptions(option);
            break;
        case kReturnTypeGo:// 実行 → Webブラウザで使用
            mInputEditText.setImeOptions( option | EditorInfo.IME_ACTION_GO);
            break;
        default:// デフォルトはアクションなし
            mInputEditText.setImeOptions( option | EditorInfo.IME_ACTION_NONE);
            break;
    }
  	   
	//エンターが押された場合にすること
    mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
   	{
    	// Fires for any IME action, which arrives with an actionId other than IME_NULL, and for a
    	// hardware Enter, which arrives as IME_NULL with a key event. Only ACTION_DOWN counts, so
    	// one press triggers once, and returning true consumes the event.
    	@Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
        	//エンターが押されたか、Doneが押された場合
        	if (actionId != EditorInfo.IME_NULL || event != null && event.getAction() == KeyEvent.ACTION_DOWN) 
        	{
               	//ここにエンターや完了が押されたときの処理を書く
            	Keyboard.nativeDoneCallback(mInputEditText.getText().toString());
            	// closeKeyboard clears mOpenKeyboard, so the dialog's cancel handler adds no
            	// cancel report after this done report.
            	closeKeyboard();
           	
            	return true;
          	}
        	return false;
        }
    });
    
					   
	//決定のボタン
	Button button = new Button(mActivity);
	// Confirm button, on the same path as the editor action: the text goes to nativeDoneCallback,
	// then the dialog closes.
	button.setText("완료");
	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.FILL_PARENT );
	mLayout.addView(button,params3);
	button.setOnClickListener(new View.OnClickListener()
	{
	@Override
    public void onClick(View view)
        {
    		//ここにボタン処理を入れる
            nativeDoneCallback(mInputEditText.getText().toString());
        	closeKeyboard();

           }
	});	
	
     //キャンセルの時の処理					   
	Button button2 = new Button(mActivity);
	// Cancel button; it reports a cancel without passing the text.
	button2.setText("취소");
	LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.FILL_PARENT );
	mLayout.addView(button2,params4);
	button2.setOnClickListener(new View.OnClickListener()
	{
	@Override
    public void onClick(View view)
        {
    		//ここにボタン処理を入れる
            nativeCancelCallback();
        	closeKeyboard();

        }
      });	
  	
        // show() returns the dialog that closeKeyboard later cancels.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        mDialog = builder.setView(mLayout)
        .setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
            	// A cancel from outside, such as the back key, reports cancel to native code and must
            	// clear the flag or later openKeyboard calls would be ignored. closeKeyboard has
            	// already cleared the flag when its own cancel arrives here.
            	if (mOpenKeyboard) {
            		nativeCancelCallback();
            	}
            	mOpenKeyboard = false;
            }
        })           
        .show();
    	
	// Switches the activity window to full screen while the dialog is up.
	mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	final InputMethodManager manager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	// Flags 0 request the keyboard with no extra show hints; the field already asked for focus
	// when it was created.
	manager.showSoftInput(mInputEditText, 0);
        	
	// Set only after everything is shown, so an exception while building leaves the flag clear and
	// a later call can try again.
	mOpenKeyboard = true;
}

// キーボード非表示
public void closeKeyboard()
{
	//すでに閉じているならリターンする
	if(mOpenKeyboard == false){
		// Makes repeated closes harmless, for example when both a button and the editor action
		// fire.
		return;
	}
        	
	InputMethodManager manager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the field's window token, so the keyboard is hidden before the layout is detached from
    // the dialog.
    manager.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    ((ViewGroup)mLayout.getParent()).removeView(mLayout);
    // Cancel rather than dismiss, so the dialog's cancel listener runs too.
    mDialog.cancel();
        	
    mOpenKeyboard = false;
}

// キーボードの完了処理
private static native void nativeDoneCallback(String text);

// キーボードのキャンセル処理
private static native void nativeCancelCallback();



}
