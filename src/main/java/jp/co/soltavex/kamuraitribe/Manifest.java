/*
 * Holds the C2D_MESSAGE permission name, a dot-prefixed string, under a nested permission class.
 */
package jp.co.soltavex.kamuraitribe;

/** Permissionクラス
 *  主にAndroidManifest.xmlのPermission Tagと一致する名前。
 */
public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}
