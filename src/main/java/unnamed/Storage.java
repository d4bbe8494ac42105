package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Storage — acceso a los almacenes de registros del telefono (un registro por
 * almacen) y a los textos del jar.
 */
public final class Storage {

	private Storage() {
	}

	/**
	 * Devuelve lo que guarda el almacen, o null si no existe.
	 */
	public static InputStream open(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				return new ByteArrayInputStream(rs.getRecord(1));
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}

	/**
	 * Reemplaza el contenido del almacen por los bytes dados.
	 */
	public static void write(String store, ByteArrayOutputStream data) {
		delete(store);
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			byte[] bytes = data.toByteArray();
			rs.addRecord(bytes, 0, bytes.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void delete(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (RecordStoreException e) {
			// no existia
		}
	}

	/**
	 * Lee un texto del jar en UTF-8.
	 */
	public static String readResource(String path) {
		try {
			InputStream in = Storage.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Separa los count textos de un archivo, uno por linea.
	 */
	public static String[] split(String text, int count) {
		String[] parts = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			parts[i] = text.substring(Math.min(start, end), end).trim();
			start = end + 1;
		}
		return parts;
	}

	/**
	 * Reemplaza cada aparicion de from por to.
	 */
	public static String replace(String text, String from, String to) {
		StringBuffer b = new StringBuffer();
		int start = 0;
		int found;
		while ((found = text.indexOf(from, start)) >= 0) {
			b.append(text.substring(start, found)).append(to);
			start = found + from.length();
		}
		return b.append(text.substring(start)).toString();
	}
}
