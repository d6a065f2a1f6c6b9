package jlyz.gameapi.util;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 持久性存储系统设备。采用MIDP的RMS。
 * 数据持久性存储。基类。
 * 这个是将每条记录封装过的数据。通过这个,可以拿到真正的数据。
 * 注意这里不包括数据第一个字节,这第一个字节是表示记录的类型的。
 *
 * 基本功能：
 * <p>支持存入/读取一个字节数组。
 *
 */
public abstract class PersistentStore {
	private RecordStore store;
	private int recordId;

	/**
	 * Maps a record's type byte to its record id, with -1 for none. A type byte of 0xff marks the
	 * single save record.
	 */
	private int[] indexes;

	/**
	 * 用于初始化时读取记录对应关系。
	 * 类型字节为0xff的记录是存档记录，其余记录按类型字节放入对应的索引中。
	 */
	private void loadRecords(RecordEnumeration enumeration) {
		int recordTemp;
		byte[] temp;
		try {
			while (enumeration.hasNextElement()) {
				recordTemp = enumeration.nextRecordId();
				// A byte of -1 is the 0xff save-record type. A type byte at or above maxEntries,
				// or below -1, throws an exception, which ends loading without notice.
				if (-1 == (temp = store.getRecord(recordTemp))[0]) {
					recordId = recordTemp;
				} else {
					indexes[temp[0]] = recordTemp;
				}
			}
		}//try.
		catch (Exception e) {

		}
	}



	/**
	 * 构造函数。可以指定记录的最大数量。
	 * 注意，由于标题为前缀（至少占一个字节），存取数组时。
	 * 数据实际占用空间不能超过（原始空间 - 1）。
	 *
	 * @param name 指定的存储名。RecordStore名。
	 * @param maxEntries 最大记录数。
	 */
	public PersistentStore(String name, int maxEntries, int oneOrZero) {

		//name too large. -- note that the bounds is specified by API Reference.
		if (name.length() > 32) {
			// Leaves recordId at 0 and indexes null, so save and load fail through their catch
			// blocks.
			this.store = null;
			return;
		}
		// null it.
		this.recordId = -1;
		this.indexes = new int[maxEntries];
		for (int i = 0; i < maxEntries; i++) {
			indexes[i] = -1;
		}
		// create and open the record store.
		try {
			this.store = RecordStore.openRecordStore(name, true);
			// if no record exists, do nothing.else, read all the existing records.
			if (store.getNumRecords() > 0) {
				loadRecords(store.enumerateRecords(null, null, false));
			}
		}//try.
		catch (Exception e) {
			System.out.println("Creat RecordStore Failed!");
			store = null;
		}
	}



	/**
	 * 保存数据。
	 * 这个数据是普通的存档数据。
	 *
	 * @param data 要保存的数据。即字节数组。
	 * @return boolean 是否保存成功。
	 */
	public final boolean save(byte[] data) {
		if (data == null) {
			return false;
		}
		// Prefixes the 0xff type byte so loadRecords can find this record again after a restart.
		byte[] data2 = new byte[data.length + 1];
		data2[0] = (byte) 0xff;
		System.arraycopy(data, 0, data2, 1, data.length);
		try {
			if (recordId == -1) {//create new.
				recordId = store.addRecord(data2, 0, data.length + 1);				
			} else {
				store.setRecord(recordId, data2, 0, data.length + 1);
			}
		} catch (Exception e) {
			return false;
		}
		return true;//success.
	}



	/**
	 * 读取数据。
	 *
	 * @return byte[]
	 */
	public final byte[] load() {
		if (recordId == -1) {
			return null;
		}
		byte[] temp;
		try {
			temp = store.getRecord(recordId);
		} catch (Exception e) {
			return null;
		}
		// Removes the type byte that save adds.
		byte[] data = new byte[temp.length - 1];
		System.arraycopy(temp, 1, data, 0, data.length);
		return data;
	}





	/**
	 * 将整型数值写入byte数组。采用小尾模式。
	 *
	 * @param value 需要写入的int值。
	 * @return int 写完后offset的值。
	 */
	public static final int writeInt(byte[] output, int value, int offset) {
		// Returns -1 instead of the next offset when four bytes do not fit.
		if (offset + 4 > output.length) return -1;
		output[offset] = (byte) ((value) & 0xff);
		output[offset + 1] = (byte) ((value >> 8) & 0xff);
		output[offset + 2] = (byte) ((value >> 16) & 0xff);
		output[offset + 3] = (byte) ((value >> 24) & 0xff);
		return offset + 4;
	}



	/**
	 * Java 为 大尾BE模式。
	 * 从原数组的offset开始读出int值。
	 *
	 * @param input byte[] 需要读出的数组。
	 * @param offset int 要读取的开始地址。
	 * @return int 读出的int值。
	 */
	public static final int readInt(byte[] input, int offset) {
		// Reads what writeInt writes, lowest byte first; for example the bytes 0x01 0x02 0x00 0x00
		// read as 513.
		return (input[offset]&0xff) |
			((input[offset + 1] << 8)&0xff00) |
			((input[offset + 2] << 16)&0xff0000) |
			((input[offset + 3] << 24)&0xff000000);
	}




}//class end.
