/*
 * Copies each queued file into this app's own external media folder, chosen by its media type,
 * then opens a chooser to send all the copies at once. Files are gathered with addFile or
 * setFiles, and share starts the single ShareTask built in the constructor; an empty list does
 * nothing. The task shows a progress dialog, copies each file and turns the copy into a
 * FileProvider content URI, then dismisses the dialog and launches an ACTION_SEND_MULTIPLE chooser
 * with the collected URIs. A file that fails to copy is logged and left out of the share.
 */
package jalveria.secure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// Copies files into the app's external media folders and opens a share chooser for them.
public class FileSharer {
	private DeleteTask.PostExecuteListener onFinished;
	private DeleteTask.PreExecuteListener onStarted;
	private final Activity activity;
	private List<File> files;
	/**
	 * Only one task exists per sharer; it is created in the constructor and reused by share.
	 */
	private final ShareTask task;
	private final ProgressDialog progressDialog;

	public FileSharer(Activity activity) {
		this.activity = activity;
		files = new ArrayList<>();
		task = new ShareTask(this);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public void share() {
		if (files.isEmpty()) {
			return;
		}
		task.execute(files);
	}

	public FileSharer addFile(File file) {
		files.add(file);
		return this;
	}

	/**
	 * The caller's list object itself becomes the queue, so later addFile calls add to that list.
	 */
	public FileSharer setFiles(List<File> files) {
		this.files = files;
		return this;
	}

	public Activity getActivity() {
		return activity;
	}

	static class ShareTask extends BackgroundTask<List<File>, String, Void> {
		private final FileSharer sharer;
		/**
		 * This holds the URIs of the files that copied successfully, in order, and onPostExecute
		 * puts them into the share intent.
		 */
		private final ArrayList<Uri> uris;

		public ShareTask(FileSharer sharer) {
			this.sharer = sharer;
			uris = new ArrayList<>();
		}

		@Override
		public void onPreExecute() {
			sharer.progressDialog.setMessage(sharer.getActivity().getResources().getString(R.string.share_file));
			sharer.progressDialog.show();
			if (sharer.onStarted != null) {
				sharer.onStarted.onPreExecute();
			}
		}

		@Override
		public Void doInBackground(List<File> files) {
			for (File file : files) {
				Activity context = sharer.getActivity();
				File dir = null;

				// Media type 1 goes to Music, 2 to DCIM, 3 to Movies, and any other value to
				// Downloads.
				switch (MimeTypeUtils.getMediaType(file)) {
					case 1:
						dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
						break;
					case 3:
						dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
						break;
					case 2:
						dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
						break;
					default:
						dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
						break;
				}

				// A file with the same name already in that folder is overwritten, because the
				// output stream opens with append set to false.
				File copy = new File(dir.getAbsolutePath() + "/" + file.getName());

				// Any exception from opening, copying or building the URI is caught per file, so a
				// failure skips only that file and the loop goes on.
				try (FileOutputStream out = new FileOutputStream(copy, false);
					 FileInputStream in = new FileInputStream(file)) {
					final int CHUNK_SIZE = 4096;
					int read = 0;
					byte[] bytes = new byte[CHUNK_SIZE];
					while ((read = in.read(bytes)) != -1) {
						out.write(bytes, 0, read);
					}
					// Content URI for the copied file, collected for the share intent
					uris.add(FileProvider.getUriForFile(context, "jalveria.secure", copy));
					publishProgress(copy.getName());
				} catch (Exception e) {
					Log.e("SecureFolder", "Share ", e);
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (sharer.onFinished != null) {
				sharer.onFinished.onPostExecute();
			}
			sharer.progressDialog.dismiss();
			Activity activity = sharer.getActivity();
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND_MULTIPLE)
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
					.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.setType("*/*");
			activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via)));
		}
	}

}
