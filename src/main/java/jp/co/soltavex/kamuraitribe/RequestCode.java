/*
 * Pairs each activity request code with its int VALUE; get scans the constants and throws
 * IllegalArgumentException for an unlisted number such as 3.
 */
package jp.co.soltavex.kamuraitribe;

/**
 * リクエストコード管理クラス
 */
public enum RequestCode {
    PURCHASE(1), GOOGLE_ACCOUNT_CHOSEN(2);

    /**
     * リクエストコード数値を格納
     */
    public final int VALUE;

    private RequestCode(int value) {
        this.VALUE = value;
    }
    
    public boolean isEqual(int i){
    	return VALUE == i;
    }

    public static RequestCode get(int num) throws IllegalArgumentException {
        for(RequestCode e : RequestCode.values()) {
            if(e.isEqual(num)) return e;
        }
        throw new IllegalArgumentException(String.format("num%dは定義されていないリクエストコードです", num));
    }
}
