package cpk.com.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.VELLEVAN.verify.API;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** The device libraries' classes, loading their native stand-ins, and the error-code messages. */
public class DeviceLibrariesTest {

	@Test
	public void theDeviceClassesLoadAndTheirMethodsAnswer() throws Exception {
		assertTrue(new String(TCard.GetJNIVersion(), StandardCharsets.US_ASCII).startsWith("tcardjni"));
		assertTrue(new String(UKey.GetJNIVersion(), StandardCharsets.US_ASCII).startsWith("ukeyjni"));
		// The JDK ships a libverify of its own, found first on the JVM's library path (a device has
		// only the app's): load the stand-in by its path, so API's native methods bind to it.
		System.load(new File("target/native/libverify.so").getAbsolutePath());
		API api = new API();
		File key = File.createTempFile("key", ".pem");
		key.deleteOnExit();
		assertEquals(1, api.ReadPubkey(key.getPath()));
		assertEquals(1, api.ReadmKey(key.getPath()));
		assertEquals(1, api.ReadhKey(key.getPath()));
		assertEquals(0, api.ReadPubkey(key.getPath() + ".missing"));
		assertEquals(0, api.verify(new byte[] { 1, 2 }, new byte[] { 1 }));
	}

	@Test
	public void errorCodesMapToMessages() {
		assertEquals("命令类别错误", new CPKCNException().getMessage(1001));
		assertEquals("Command type error", new CPKEnException().getMessage(1001));
		assertEquals("椭圆曲线不同", new CPKCNException().getMessage(16010));
		assertEquals("其它类型错误(1005)", new CPKCNException().getMessage(1005));
		assertEquals("Not defined error(9999)", new CPKEnException().getMessage(9999));
	}
}
