/*
 * Stores named files in one app-specific directory under the device's external storage; the
 * directory path is built from the package name in the constructor. String values go through
 * encrypt before writing and through decrypt after reading, so they sit on disk as single-line
 * Base64 text, while byte arrays are written and read unchanged. Each save first makes sure the
 * directory exists, and the load methods turn an IOException into null so callers can fall back to
 * a default. exists reports false when the directory could not be made or clearExternal has
 * removed it.
 */
package jp.co.soltavex.kamuraitribe;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 外部ストレージを扱うヘルパークラス.
 */
final class FileUtil {
    /**
     * Set once in the constructor; it begins and ends with a slash, so getExternalStoragePath
     * yields a directory path that ends in '/'.
     */
    private String relativePath;

    /**
     * コンストラクタ.
     */
    FileUtil(Context context) {
        // For a package named a.b this gives "/Android/data/a.b-ext/.external/".
        relativePath = String.format("/Android/data/%s-ext/.external/", context.getPackageName());
        // Makes the directory right away so exists is true after construction; the result is
        // ignored because each save calls makeDirectory again.
        makeDirectory(getExternalStoragePath());
    }

    /**
     * ストレージのパスを返す. <br />
     *
     * @return ストレージのパス
     */
    public String getExternalStoragePath() {
        // The storage root is looked up on every call; only the relative suffix is fixed.
        return Environment.getExternalStorageDirectory().getPath() + relativePath;
    }

    /**
     * ストレージのディレクトリが存在するか確認する.
     *
     * @return ディレクトリの存在有無
     */
    public boolean exists() {
        File file = new File(getExternalStoragePath());
        return file.exists();
    }

    /**
     * ディレクトリが存在しない場合作成.
     *
     * @param path パス
     * @return ディレクトリ作成の有無
     */
    private boolean makeDirectory(String path) {
        File dir = new File(path);
        // True when something already exists at the path or mkdirs created it along with any
        // missing parents; false means the directory could not be made.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 外部ストレージへの保存変数.
     *
     * @param fileName ファイル名
     * @param content  保存する文字列
     * @return ファイルの書き込みの有無
     */
    boolean saveToExternal(String fileName, String content) {
        String externalStoragePath = getExternalStoragePath();
        // A missing directory that cannot be created means nothing is written.
        if (!makeDirectory(externalStoragePath)) {
            return false;
        }
        try {
            File file = new File(externalStoragePath, fileName);
            // The Base64 text becomes bytes in the platform default charset; if the cipher throws,
            // encrypt hands back the plain text, and that text is what gets stored.
            byte[] data = encrypt(content).getBytes();
            // FileOutputStream replaces any existing file of this name instead of appending to it.
            writeFile(file, data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 外部ストレージからの読み込み
     *
     * @param fileName ファイル名
     * @return 読み込んだファイルの中に保存されていた文字列
     */
    String loadFromExternal(String fileName) {
        try {
            String externalStoragePath = getExternalStoragePath();
            File file = new File(externalStoragePath, fileName);
            // readFromFile joins lines without separators; encrypt strips newlines from its
            // output, so the stored text comes back intact.
            String string = readFromFile(file);
            // decrypt returns the read text unchanged when the cipher rejects it.
            return decrypt(string);
        } catch (IOException e) {
            // A missing or unreadable file yields null, which JniHelper replaces with the caller's
            // default value.
            return null;
        }
    }

    /**
     * 外部ストレージへの保存変数.
     *
     * @param fileName ファイル名
     * @param content  保存するバイト配列
     * @return ファイルの書き込みの有無
     */
    boolean saveByteToExternal(String fileName, byte[] content) {
        String externalStoragePath = getExternalStoragePath();
        if (!makeDirectory(externalStoragePath)) {
            return false;
        }
        try {
            File file = new File(externalStoragePath, fileName);
            // Unlike saveToExternal, the bytes are stored without encryption.
            writeFile(file, content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 外部ストレージからの読み込み(バイナリ)
     *
     * @param fileName ファイル名
     * @return 読み込んだファイルの中に保存されていたバイト配列
     */
    byte[] loadByteFromExternal(String fileName) {
        try {
            String externalStoragePath = getExternalStoragePath();
            File file = new File(externalStoragePath, fileName);
            // Returns the raw bytes as saved by saveByteToExternal; no decryption step.
            return readByteFromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 外部ストレージに保存されたデータを削除.
     *
     * @param fileName ファイル名
     * @return 削除成否
     */
    boolean deleteFromExternal(String fileName) {
        String externalStoragePath = getExternalStoragePath();
        File file = new File(externalStoragePath, fileName);
        // False when the file does not exist or cannot be removed.
        return file.delete();
    }

    /**
     * 外部ストレージを消去.
     */
    void clearExternal() {
        String externalStoragePath = getExternalStoragePath();
        File file = new File(externalStoragePath);
        // 中のファイルを消してからディレクトリを消す
        File[] files = file.listFiles();
        // listFiles returns null when the directory is missing or cannot be listed, so the loop is
        // skipped.
        if (files != null) {
            for (File f : files) {
                // File.delete removes files and only empty directories; the results are ignored.
                f.delete();
            }
        }
        // Works only if the loop emptied the directory; after it succeeds, exists returns false
        // until the next save recreates it.
        file.delete();
    }


    /**
     * ファイルを読み込み.
     *
     * @param file 指定ファイル
     * @return 文字列
     */
    private String readFromFile(File file) throws IOException {
        InputStreamReader inputStreamReader = null;
        try {
            // Decodes with the platform default charset, the same one getBytes uses when saving.
            inputStreamReader = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String readingLine;
            String readingText = "";
            // readLine drops line terminators, so the text "ab\ncd" is returned as "abcd".
            while ((readingLine = reader.readLine()) != null) {
                readingText += readingLine;
            }
            return readingText;
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing the reader also closes the buffered and file streams it wraps.
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * ファイルを読み込み(バイナリ)
     *
     * @param file 指定ファイル
     * @return バイト配列
     */
    private byte[] readByteFromFile(File file) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Opened before the try, so a missing file throws FileNotFoundException straight to the
        // caller and leaves nothing to close.
        InputStream inputStream = new FileInputStream(file);
        try {
            // 空ファイルでも読み込みが終わるよう最低1バイトのバッファを確保
            byte[] buff = new byte[Math.max((int) file.length(), 1)];
            int readSize = 0;

            // read can return fewer bytes than the buffer holds, so the loop runs until -1; a
            // 10-byte file is usually read in one pass with a 10-byte buffer, and the next read
            // returns -1.
            while ((readSize = inputStream.read(buff)) != -1) {
                byteArrayOutputStream.write(buff, 0, readSize);
            }

            return byteArrayOutputStream.toByteArray();
        } finally {
            closeQuietly(inputStream);
        }
    }


    /**
     * ファイルに書き込む.
     *
     * @param file 書き込み対象のファイル.
     * @param data 書き込むデータ.
     */
    private void writeFile(File file, byte[] data) throws IOException {
        BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(file));
        try {
            writer.write(data);
            // flush pushes the buffered bytes to the file before close.
            writer.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            // A failure while closing is swallowed and is not reported as an IOException.
            closeQuietly(writer);

        }
    }

    /**
     * 例外を発生させずCloseable#Closeを呼ぶ
     */
    private void closeQuietly(Closeable c) {
        // Accepts null so readFromFile can pass a reader whose construction threw.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // そのままスルー
        }
    }


    // --- 暗号データ --
    private static String Key = "1234567890123456";

    /**
     * Encrypts with AES under the class's fixed key and returns Base64 text without line breaks,
     * so the result stays on one line; if any of the listed crypto exceptions occurs, the input is
     * returned unchanged.
     */
    private String encrypt(String plain) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES");
            // The key spec must match the one in decrypt, or stored strings will not decode.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Key.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] b = cipher.doFinal(plain.getBytes());
            // Base64.DEFAULT breaks the output into lines, and the next line removes those breaks.
            String ret = new String(Base64.encode(b, Base64.DEFAULT));
            ret = ret.replace("\n", "");
            return ret;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException e) {
            return plain;
        }
    }

    /**
     * Reverses encrypt: it Base64-decodes the input and decrypts it with the same key and
     * transformation; when the cipher throws, for example on bad padding, it returns the input
     * unchanged.
     */
    private String decrypt(String encrypted) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES");
            SecretKeySpec secretKeySpec = new SecretKeySpec(Key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Decrypted bytes become a String in the platform default charset, which matches how
            // encrypt read the plain text.
            return new String(cipher.doFinal(Base64.decode(encrypted.getBytes(), Base64.DEFAULT)));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException e) {
            return encrypted;
        }
    }
}
