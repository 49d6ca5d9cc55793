/*
 * Copies queued files to the shared public Music, DCIM, Movies or Downloads folder, chosen by
 * media type. When the "Delete_after_unpacking" preference is "TRUE", it deletes each source after
 * its copy completes. Files are gathered with addFile or setFiles, and unlock starts the
 * UnlockTask created along with this object; an empty list does nothing. The task calls the
 * optional start listener and shows a progress dialog, copies the files one by one, then calls the
 * optional finish listener and dismisses the dialog.
 */
package jalveria.secure;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// Copies files out to the public media folders of external storage.
public class FileUnlocker {
	private final UnlockTask task;
	private final ProgressDialog progressDialog;
	private final AppCompatActivity activity;
	/**
	 * This is read once in the constructor. Only the exact string "TRUE" enables it; a missing key
	 * yields "null", which means false.
	 */
	private final boolean deleteAfter;
	private List<File> files;
	private DeleteTask.PostExecuteListener onFinished;
	private DeleteTask.PreExecuteListener onStarted;

	public FileUnlocker(AppCompatActivity activity) {
		this.activity = activity;
		deleteAfter = activity.getSharedPreferences("Application", Context.MODE_PRIVATE).getString("Delete_after_unpacking", "null").equals("TRUE");
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		files = new ArrayList<>();
		task = new UnlockTask(this);
	}

	public void unlock() {
		if (files.isEmpty()) {
			return;
		}
		task.execute(files);
	}

	public FileUnlocker addFile(File file) {
		this.files.add(file);
		return this;
	}

	public FileUnlocker setFiles(List<File> files) {
		this.files = files;
		return this;
	}


	/**
	 * The application context is used to load the dialog message string.
	 */
	Context getContext() {
		return activity.getApplicationContext();
	}

	public FileUnlocker setOnFinishedListener(DeleteTask.PostExecuteListener onFinished) {
		this.onFinished = onFinished;
		return this;
	}

	static class UnlockTask extends BackgroundTask<List<File>, Void, Void> {
		private final FileUnlocker unlocker;

		public UnlockTask(FileUnlocker unlocker) {
			this.unlocker = unlocker;
		}

		@Override
		public void onPreExecute() {
			if (unlocker.onStarted != null) {
				unlocker.onStarted.onPreExecute();
			}
			unlocker.progressDialog.setMessage(unlocker.getContext().getResources().getString(R.string.unlock_file));
			unlocker.progressDialog.show();
		}

		@Override
		public Void doInBackground(List<File> files) {
			for (File file : files) {
				File dir = null;

				// Media type 1 maps to Music, 2 to DCIM, 3 to Movies, and any other value to
				// Downloads, the same mapping FileSharer uses.
				switch (MimeTypeUtils.getMediaType(file)) {
					case 1:
						dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
						break;
					case 3:
						dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
						break;
					case 2:
						dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						break;
					default:
						dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						break;
				}

				// An existing public file with the same name is replaced.
				File target = new File(dir.getAbsolutePath() + "/" + file.getName());

				FileOutputStream out = null;
				// The source opens first, so a missing one leaves the public copy as it was
				try (FileInputStream in = new FileInputStream(file)) {
					out = new FileOutputStream(target, false);
					final int CHUNK_SIZE = 4096;
					int read = 0;
					byte[] bytes = new byte[CHUNK_SIZE];
					while ((read = in.read(bytes)) != -1) {
						out.write(bytes, 0, read);
					}
					// The source is deleted only after the write loop and close have succeeded, so
					// a failure before that point keeps the original.
					out.close();
					if (unlocker.deleteAfter) file.delete();
				} catch (Exception e) {
					Log.e("SecureFolder", "Unlock ", e);
					// A copy that failed partway is closed and removed, so it does not pass for an
					// unlocked file
					if (out != null) {
						try { out.close(); } catch (Exception ignored) { }
						target.delete();
					}
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// The finish listener runs before the dialog is dismissed, just as the start listener
			// runs before the dialog is shown.
			if (unlocker.onFinished != null) {
				unlocker.onFinished.onPostExecute();
			}
			unlocker.progressDialog.dismiss();
		}
	}

}
