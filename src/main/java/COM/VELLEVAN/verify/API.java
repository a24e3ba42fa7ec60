/*
 * Declares native verify and key-reading calls, backed by the "verify" library loaded at class
 * initialization.
 */
package COM.VELLEVAN.verify;

public class API {
	// native方法，返回整型
	public native int verify(byte[] buf, byte[] code);

	public native int ReadPubkey(String filename);

	public native int ReadmKey(String filename);

	public native int ReadhKey(String filename);

	// 加载动态库
	static {
		System.loadLibrary("verify");
	}
}
