package com.huawei.basecloud.cloudsoa.security.aes;

import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.util.HexUtil;
import com.huawei.basecloud.cloudsoa.security.workkey.WorkKeyMgr;

import java.util.List;

import org.apache.commons.codec.DecoderException;

/**
 * This class provides AES factory. The new created AES object is built from
 * the hexadecimal raw key of a work key got from the work key manager.
 *
 */
@Deprecated
public class AESFactory {
	private WorkKeyMgr workKeyMgr;

	/**
	 * Constructs with an instance of {@link WorkKeyMgr}
	 * 
	 * @param workKeyMgr
	 *            - work key manager
	 */
	public AESFactory(WorkKeyMgr workKeyMgr) {
		this.workKeyMgr = workKeyMgr;
	}

	/**
	 * new AES object by the given work key id. The new AES will has the
	 * first key in the work key list. The work key is got from
	 * <code>WorkKeyMgr</code>
	 * 
	 * 
	 * @param workKeyID
	 *            - work key id of the key of work key store
	 * @return {@link AES}
	 * @throws WorkKeyException
	 *             - throws if work key id doesn't exist.
	 */
	public AES newAES(String workKeyID) throws WorkKeyException {
		// An empty list means the id is unknown. Only the first key of the list is used and later
		// entries are ignored.
		List<String> keys = workKeyMgr.getKey(workKeyID);
		// if no key, create new should fail
		if (keys.isEmpty()) {
			throw new WorkKeyException("work key id(" + workKeyID
					+ ") does not exist");
		}

		// doNewAES turns a bad hex key into a WorkKeyException.
		return doNewAES(keys.get(0));
	}

	/**
	 * new AES object by the given work key id and usage. The work key is got
	 * from <code>WorkKeyMgr</code>
	 * 
	 * @param workKeyID
	 *            - work key id of the key of work key store
	 * @param usage
	 *            - work key usage
	 * @return {@link AES}
	 * @throws WorkKeyException
	 *             - throws if work key id and usage doesn't exist.
	 */
	public AES newAES(String workKeyID, String usage) throws WorkKeyException {
		// A null result is the only "not found" signal for this id and usage pair.
		String key = workKeyMgr.getKey(workKeyID, usage);

		// no key is got from WorkKeyMgr
		if (key == null) {
			throw new WorkKeyException("work key id(" + workKeyID
					+ ") and usage(" + usage + ") does not exist");
		}

		return doNewAES(key);
	}

	/*
	 * create a new AES object with raw key of the work key
	 */
	private AES doNewAES(String key) throws WorkKeyException {
		try {
			// The stored key is hex text, with two characters per byte. For example, 32 hex
			// characters give a 16-byte AES-128 key.
			return new AES(HexUtil.hexStr2Byte(key));
		} catch (DecoderException e) {
			// Keeps the decoder error as the cause, so callers only need to handle
			// WorkKeyException.
			throw new WorkKeyException(
					"Fail to decode hex string of the key to byte: "
							+ e.getMessage(), e);
		}
	}
}
