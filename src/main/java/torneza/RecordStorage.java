/*
 * Persists test state in RMS as small binary records written with DataOutputStream and read with
 * DataInputStream, one store per kind of data. Each save opens or creates its store and appends a
 * new record; each load reads the first record the enumeration returns and writes the values into
 * TestController.instance, or returns them. Failures are caught everywhere: loads fall back to
 * defaults or leave fields as they were, and saves print the stack trace.
 */
package torneza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

	public static String storeName = "TorneZaRMS",
	                     questStoreName = "TorneZaRMSQuest",
	                     timeStoreName = "TorneZaRMSTimeNumPoints",
	                     smsErrorStoreName = "TorneZaRMSSmsSendError";
	
	/**
	 * Проверяет, была ли ошибка отправки sms
	 */
	@SuppressWarnings("resource")
	public static boolean loadSmsSendError() {
		RecordStore store = null;
		boolean error = false;
		try {
			store = openStore(smsErrorStoreName);
			// With no records nextRecord throws, the catch closes the store, and false is
			// returned.
			RecordEnumeration re = store.enumerateRecords(null, null, true);
			ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
			DataInputStream dis = new DataInputStream(bais);
			error = dis.readBoolean();
			closeStore(store);
		} catch (Exception e) {
		closeStore(store);
 		}
		return error;
	}
	
	/**
	 * Загружает массив ответов
	 */
	public static void loadQuest() {
		// Allocated before reading so each slot starts at 0, then replaced by null on any failure,
		// so a caller sees either all 41 values or null.
		TestController.instance.answers = new int[41];
		RecordStore store = null;
		try {
			store = openStore(questStoreName);
			RecordEnumeration re = store.enumerateRecords(null, null, true);
	  
			ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
			DataInputStream dis = new DataInputStream(bais);
	  
			// Exactly 41 ints are read; a record saved from a shorter array ends early, and the
			// whole load yields null.
			for (int i = 0; i < 41; i++) {
				TestController.instance.answers[i] = dis.readInt();
			}
			closeStore(store);
		} catch (Exception e) {
			TestController.instance.answers = null;
			closeStore(store);
		}
	}
	
	/*
	 * Загружает время и количество очков
	 */
	@SuppressWarnings("resource")
	public static void loadTimeNumPoints() {
		RecordStore store = null;
		try {
			store = openStore(timeStoreName);
			RecordEnumeration re = store.enumerateRecords(null, null, true);
	  
			ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
			DataInputStream dis = new DataInputStream(bais);
	  
			// Read order matches saveTimeNumPoints: minutes, hours, seconds, points. A failure
			// partway leaves the fields already read set and the rest unchanged.
			TestController.instance.minutes = dis.readInt();
			TestController.instance.hours = dis.readInt();
			TestController.instance.seconds = dis.readInt();
			TestController.instance.points = dis.readInt();
			closeStore(store);
		} catch (Exception e) {
			closeStore(store);
		}
	}
	
	public static void deleteStore(String name) {
		try {
			// Errors such as a missing store are ignored.
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Открывает хранилище, создавая его при необходимости
	 */
	private static RecordStore openStore(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			// A null here makes the caller's next call on the store throw NullPointerException,
			// which the caller's own catch handles.
			return null;
		}
	}
	
	/**
	 * Завершаем сессию
	 */
	private static void closeStore(RecordStore store) {
		try {
			// Exceptions, including those from a null store, are swallowed, so catch blocks can
			// call this unconditionally.
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Сохраняем данные об ошибках
	 */
	@SuppressWarnings("resource")
	public static void saveSmsSendError(boolean error) {
		try {
			RecordStore store = openStore(smsErrorStoreName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(error);
			// Appends rather than replaces, so repeated saves add records to the store.
			store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
	   		closeStore(store);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Сохраняет число в основное хранилище
	 */
	@SuppressWarnings("resource")
	public static void saveStoredInt(int phase) {
		try {
			RecordStore store = openStore(storeName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Writes one int as a new record in the main store.
			dos.writeInt(phase);
			store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
	   		closeStore(store);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Сохраняет данные по количеству затраченого времени
	 */
	@SuppressWarnings("resource")
	public static void saveTimeNumPoints(int mins, int hours, int secs, int points) {
		try {
			RecordStore store = openStore(timeStoreName);
   
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(mins);
			dos.writeInt(hours);
			dos.writeInt(secs);
			dos.writeInt(points);
   
			store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			closeStore(store);
		} catch (
		Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Сохраняет прогресс теста
	 */
	@SuppressWarnings("resource")
	public static void saveQuest(int[] responses) {
		try {
			RecordStore store = openStore(questStoreName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Writes responses.length ints; only an array of at least 41 loads back through
			// loadQuest.
			for (int i = 0; i < responses.length; i++) {
				dos.writeInt(responses[i]);
			}
			store.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			closeStore(store);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
