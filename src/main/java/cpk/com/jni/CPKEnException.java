/*
 * Holds an integer error code beside the usual message and cause, and maps such codes to English
 * error texts. It covers exactly the same codes as CPKCNException but is a separate subclass of
 * Exception, so a catch clause has to name each class it wants to handle. The code is stored
 * through setErrcode and read with getErrcode; getMessage(int) looks up a text for whatever code
 * it is given. Texts for 1001–4010 are short sentences, while from 5001 on they are upper-case
 * identifiers such as ECCKEY_NO_MATCH.
 */
package cpk.com.jni;

/**
 * @ClassName: CPKEnException
 * @Description: 异常（英文错误消息）
 */
public class CPKEnException extends Exception {

	/**
	 * Same id value as the Chinese variant; that causes no conflict, since the id is checked per
	 * class.
	 */
	private static final long serialVersionUID = 20120206L;

	/**
	 * The constructors forward message and cause only; errcode keeps its initial 0.
	 */
	public CPKEnException() {
		super();
	}
	
	public CPKEnException(String message) {
		super(message);
	}

	public CPKEnException(String message, Throwable cause ) {
		super(message, cause);
	}
	
	public CPKEnException(Throwable cause) {
		super(cause);
	}
	
	/** @Field @Description: 错误代码 */
	private int errcode = 0;

	/**
	 * @Description: 获得错误代码
	 *
	 */
	public int getErrcode() {
		// Returns 0 unless setErrcode was called before.
		return errcode;
	}

	/**
	 * @Description: 设置错误代码
	 *
	 */
	public void setErrcode(int errcode) {
		// Stores any int unchecked; codes without a case later give the default text.
		this.errcode = errcode;
	}
	
	/**
	 * @Title: getMessage 
	 * @Description: 根据错误代码获得错误消息  
	 *
	 */
	public String getMessage(int errcode ) {
		// An overload, not an override of Throwable.getMessage(), so printing the exception or
		// calling getMessage() shows the constructor message, not this text. Only the argument is
		// read, never the errcode field.
		String msg = null;
		switch (errcode) {
		// 1xxx codes cover card command and COS responses; 1005 has no case.
		case 1001:
			msg = "Command type error";
			break;

		case 1002:
			msg = "Command error";
			break;

		case 1003:
			msg = "Failed to read COS data";
			break;

		case 1004:
			msg = "Failed to write COS data";
			break;

		case 1006:
			msg = "No spaces in chip";
			break;

		case 1007:
			msg = "Command parameter error";
			break;

		case 1008:
			msg = "Smart card locked";
			break;

		case 1009:
			msg = "Using Conditions are not met";
			break;

		case 1010:
			msg = "Array out of bounds";
			break;

		case 1011:
			msg = "Matrix parameter error";
			break;

		case 1012:
			msg = "Card security is not met";
			break;

		case 1013:
			msg = "Data communication error";
			break;

		case 1014:
			msg = "External authentication fails";
			break;

		case 1015:
			msg = "Security packet data items is incorrect or MAC error";
			break;

		case 1016:
			msg = "Data length error";
			break;

		case 1017:
			msg = "Random number is not taken";
			break;
		
		case 1018:
			msg = "No buffer space";
			break;
		
		case 1019:
			msg = "return command data length error";
			break;

		// The device group starts at 2000 rather than 2001.
		case 2000:
			msg = "Device is not found";
			break;

		case 2001:
			msg = "Failed to open device";
			break;

		case 2002:
			msg = "Failed to close device";
			break;

		case 2003:
			msg = "Device is not opened";
			break;

		case 2004:
			msg = "Failed to connect reader";
			break;

		case 3001:
			msg = "PIN type error";
			break;

		case 3002:
			msg = "PIN Verify Error";
			break;

		// The length range exists only in this text; no length check happens here.
		case 3003:
			msg = "PIN length error, 8-16 characters";
			break;

		case 3004:
			msg = "PIN locked";
			break;

		case 4001:
			msg = "File not found";
			break;

		case 4002:
			msg = "File exist";
			break;

		case 4003:
			msg = "File type error";
			break;

		case 4004:
			msg = "File offset error";
			break;

		case 4005:
			msg = "File maximum error";
			break;

		case 4006:
			msg = "File FCI error";
			break;
		
		case 4007:
			msg = "File IDTYPE error";
			break;
			
		case 4008:
			msg = "File is too long";
			break;
			
		case 4009:
			msg = "File space error";
			break;
			
		case 4010:
			msg = "File name error";
			break;

		// From here on, the texts are identifier-style names instead of sentences; log filters
		// that match text must allow for both forms.
		case 5001:
			msg = "ECCKEY_NO_MATCH";
			break;

		case 5002:
			msg = "ECCKEY_LEN_ERR";
			break;

		case 5003:
			msg = "ECCKEY_ID_ERR";
			break;

		case 5004:
			msg = "ECCKEY_NOKEY";
			break;

		case 5005:
			msg = "RAND_LEN_ERR";
			break;

		case 5101:
			msg = "SIGN_LEN_ERR";
			break;

		case 6001:
			msg = "NO_LICENCE_ERR";
			break;

		case 6002:
			msg = "LICENCE_EXPIRED";
			break;

		case 6003:
			msg = "LICENCE_EXPIRED_TERM";
			break;

		case 7001:
			msg = "TCARD_NOT_FOUND";
			break;

		case 7002:
			msg = "TCARD_NOT_INIT";
			break;

		case 7003:
			msg = "TCARD_WRITE_ERR";
			break;

		case 7004:
			msg = "TCARD_READ_ERR";
			break;

		case 7005:
			msg = "TCARD_TIME_OUT";
			break;

		// The 11xxx–16xxx groups cover parameters, files, memory, key derivation, digest, cipher
		// and signature steps, big integers and elliptic-curve points.
		case 11001:
			msg = "INVALID_PARAM";
			break;

		case 11002:
			msg = "INVALID_CERT";
			break;

		case 11003:
			msg = "INVALID_MATRIX";
			break;

		case 11004:
			msg = "INVALID_ALGORITHM";
			break;

		case 11005:
			msg = "INVALID_DENVELOPE";
			break;

		case 11006:
			msg = "OPEN_FILE_FAIL";
			break;

		case 11007:
			msg = "FILE_EXIST_ERR";
			break;

		case 11008:
			msg = "MATRIX_NOT_fOUND";
			break;

		case 11009:
			msg = "FILE_DELETE_ERR";
			break;

		case 11010:
			msg = "FILE_RENAME_ERR";
			break;

		case 12001:
			msg = "MALLOC_FAIL";
			break;

		case 12002:
			msg = "CPK_VERSION_ERR";
			break;

		case 12003:
			msg = "DATA_LENGTH_ERR";
			break;

		case 12004:
			msg = "MD_LENGTH_ERR";
			break;

		case 12005:
			msg = "FORMAT_CONVERSION_FAIL";
			break;

		case 12006:
			msg = "HMAC_VERIFY_FAIL";
			break;

		case 12007:
			msg = "CERT_NEW_FAIL";
			break;

		case 12008:
			msg = "MEMORY_OVERFLOW_ERR";
			break;

		case 13001:
			msg = "GET_MAPALG_FAIL";
			break;

		case 13002:
			msg = "GET_PRIVKEY_FAIL";
			break;

		case 13003:
			msg = "GET_CIPHER_FAIL";
			break;

		case 13004:
			msg = "GET_DHKEY_FAIL";
			break;

		case 14001:
			msg = "EVP_DIGEST_FAIL";
			break;

		case 14002:
			msg = "EVP_ENCRYPT_FAIL";
			break;

		case 14003:
			msg = "EVP_DECRYPT_FAIL";
			break;

		case 14004:
			msg = "CPK_SIGN_FAIL";
			break;

		case 14005:
			msg = "CPK_VERIFY_FAIL";
			break;

		case 14006:
			msg = "CPK_APK_ERR";
			break;

		case 14007:
			msg = "CPK_ASIG_FAIL";
			break;

		case 14008:
			msg = "CPK_DECRYPTID_ERR";
			break;

		case 14009:
			msg = "CPK_MATRIXID_ERR";
			break;

		case 14010:
			msg = "FILE_VERSION_ERR";
			break;

		case 15001:
			msg = "BN_CONVERSION_FAIL";
			break;

		case 15002:
			msg = "BN_NEW_FAIL";
			break;

		case 15003:
			msg = "BN_RAND_FAIL";
			break;

		case 15004:
			msg = "BN_INVERSE_FAIL";
			break;

		case 16001:
			msg = "ECPOINT_FORMAT_ERR";
			break;

		case 16002:
			msg = "EC_POINT_CONVERSION_FAIL";
			break;

		case 16003:
			msg = "EC_POINT_NEW_FAIL";
			break;

		case 16004:
			msg = "EC_POINT_MUL_FAIL";
			break;

		case 16005:
			msg = "EC_GET_ORDER_FAIL";
			break;

		case 16006:
			msg = "EC_GET_GROUP_FAIL";
			break;

		case 16007:
			msg = "EC_KEY_NEW_FAIL";
			break;

		case 16008:
			msg = "EC_KEY_SET_FAIL";
			break;

		case 16009:
			msg = "EC_DSA_LEN_ERR";
			break;

		case 16010:
			msg = "EC_GROUP_DIFFER_ERR";
			break;

		// Puts the code in the text, e.g. 1005 gives "Not defined error(1005)", and an exception
		// whose code was never set gives "Not defined error(0)".
		default:
			msg = "Not defined error(" + errcode + ")";
			break;

		}
		// Always returns non-null, since every path assigns msg.
		return msg ;
	}
}
