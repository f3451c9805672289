/*
 * Keeps one JSON object in memory and mirrors it to a file named after the app key, with a single
 * instance created when the class loads. The constructor reads the file once. Every put rewrites
 * the whole object as one length-prefixed UTF string through RandomAccessFile. Lookups go through
 * contains, which reloads the file first in debug mode. Every failure goes to handleError, which
 * logs it and rethrows only in debug mode.
 */
package report.store;

import android.content.Context;

import stat.core.util.KeyValueStore;
import stat.core.util.SdkContext;
import stat.core.util.SdkUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用文件来保存json对象
 */
public class JsonPersister {
	/**
	 * Cached path that stays null until both a context and an app key exist, so getFilePath tries
	 * again on later calls.
	 */
	protected String filePath;
	protected JSONObject data;

	protected static boolean debugMode;
	protected File file;

	/**
	 * 缓存的实现
	 */
	private JsonPersister() {
		// If no file path can be built yet, load returns before creating data, so the empty object
		// is set here.
		initialize();
		if (data == null) {
			data = new JSONObject();
		}
	}

	/**
	 * 数据储存实例
	 */
	private static JsonPersister instance = new JsonPersister();

	public static JsonPersister getInstance() {
		return instance;
	}


	private RandomAccessFile openFile() {
		String fileName = getFilePath();
		if (fileName == null) {
			return null;
		}
		try {
			if (file == null) {
				file = new File(fileName);
			}
			file.getParentFile().mkdirs();
			// RandomAccessFile:a single file be both read and written
			return new RandomAccessFile(file, "rws");
		} catch (IOException e) {
			handleError(e);
		}
		return null;
	}

	protected String getFilePath() {
		if (this.filePath != null) {
			return filePath;
		}
		Context appContext = SdkContext.getContext();
		String userKey = SdkUtils.getAppKey(appContext);
		if (appContext != null && userKey != null) {
			this.filePath = KeyValueStore.getBasePath(appContext) + "QHA_JSON_PERSISTER_" + userKey;
		}
		return this.filePath;
	}

	protected void initialize() {
		load(debugMode);
	}

	protected void save() {
		if (data == null) {
			return;
		}
		RandomAccessFile _file = openFile();
		if (_file == null) {
			return;
		}
		try {
			String s = data.toString();
			// writeUTF writes a two-byte length and then the modified UTF-8 bytes from the start
			// of the file. The readUTF in load reads back only that length, so bytes left past it
			// by an earlier, longer write are ignored. A string that encodes past 65535 bytes
			// throws and reaches handleError.
			_file.writeUTF(s);
		} catch (Exception e) {
			handleError(e);
		} finally {
			try {
				_file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 字符串
	 */
	public String getString(String key) {
		if(!contains(key)) {
			return null;
		}
		try {
			String v = data.getString(key);
			return v;
		} catch (JSONException jsonException) {
			handleError(jsonException);
		}
		return null;
	}

	protected void load(boolean resetIfEmpty) {
		String s = null;
		RandomAccessFile _file = openFile();
		if (_file == null) {
			return;
		}
		try {
			// A new or empty file throws EOFException here, which leaves s null and counts as
			// nothing stored.
			s = _file.readUTF();
		} catch (EOFException e) {
			// EOF is expected, do nothing
		} catch (Exception e) {
			handleError(e);
		} finally {
			try {
				_file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (s != null && s.length() > 0) {
			try {
				data = new JSONObject(s);
			} catch (JSONException e) {
				handleError(e);
			}
		} else {
			// On an empty read, a debug-mode reload drops the in-memory entries; otherwise the
			// current data is kept. A parse failure above also keeps the previous data.
			if (resetIfEmpty) {
				data = null;
			}
		}
		if (data == null) {
			data = new JSONObject();
		}
	}

	/**
	 * 长整形
	 */
	public Long getLong(String key) {
		if (!contains(key)) {
			return null;
		}
		try {
			long s = data.getLong(key);
			return s;
		} catch (JSONException jsonException) {
			handleError(jsonException);
		}
		return null;
	}

	protected boolean contains(String key) {
		if (debugMode) {
			initialize();
		}
		return data != null && data.has(key);
	}

	public JsonPersister putString(String key, String value) {
		put(key, value);
		return this;
	}

	public JsonPersister putLong(String key, long value) {
		put(key, value);
		return this;
	}

	public JsonPersister put(String key, Object value) {
		if (data == null) {
			data = new JSONObject();
		}
		try {
			data.put(key, value);
			save();
		} catch (JSONException e) {
			handleError(e);
		}
		return this;
	}

	protected void handleError(Throwable e) {
		final String TAG = "QHA_JSON_PERSISTER";
		e.printStackTrace();
		SdkUtils.logError(TAG, e.toString());
		// Outside debug mode the caller just gets null or a skipped save.
		if (debugMode) {
			throw new RuntimeException(e);
		}
	}
}
