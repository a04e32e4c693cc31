/*
 * Callback contract for receiving social-login tokens. Each Type carries an int code, and Type.get
 * maps such a code back to its enum constant.
 */
package jp.co.soltavex.kamuraitribe;

/**
 * @brief TokenRecievable.onGotToken()でトークンを受け取るクラスが実装する
 */
public interface TokenRecievable {
    
    /**
     * @brief トークンを受け取ったら呼ばれる <br>
     */
    public void onGotToken(Type type, final String[] tokens);
    
    /**
     * @brief アクセストークンの種類
     *
     */
    static enum Type {
        GOOGLE(1), FACEBOOK(2), TWITTER(3);
        
        public final int VALUE;
        
        private Type(int num) {
            VALUE = num;
        }
        
        public boolean isEqual(int value) {
            return VALUE== value;
        }
        
        /**
         * Searches values() in order. For example, 2 returns FACEBOOK, while an undefined code
         * such as 4 throws IllegalArgumentException.
         */
        public static Type get(int num) throws IllegalArgumentException {
            for (Type type : Type.values()) {
                if (type.isEqual(num)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("num%d는 정의되지 않은 토큰 유형입니다.", num));
        }
    }
    
}
