package cpk.com.jni;

/**
 * @ClassName: UKey
 * @Description: UKey JNI
 */
public class UKey {

	// 本地方法的实现在动态库中
	// 静态代码块加载库
	static {
		// java.lang.System类中定义了一个静态方法loadLibrary()，它将字符串参数所指定的库加载到程序中。
		System.loadLibrary("ukeyjni");
	}

	/**
	 * Needs "ukeyjni" loaded by the static block. If the library is absent, class initialization
	 * fails.
	 */
	public static native byte[] GetJNIVersion();
}
