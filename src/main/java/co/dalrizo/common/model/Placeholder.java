/*
 * Empty model class with only a no-argument constructor and no state.
 */
package co.dalrizo.common.model;

public class Placeholder {
    /**
     * コンストラクタ
     */
    public Placeholder() {
    }
}
