/*
 * Collects an email address and writes a fresh random code for it to a new Firestore document in
 * the "users" collection. When the write succeeds, it stores the code, the send time and the
 * document id in the "Application" preferences for CodeFragment to check. submitEmail validates
 * the address and requires it to contain "gmail", then starts sendCode and records the address in
 * the static pendingEmail. sendCode shows the progress bar in place of the send button; on failure
 * the two are swapped back, and on success the CodeSentListener is called. onCreate and
 * onCreateView must have run first.
 */
package jalveria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class EmailFragment extends Fragment {
	private EditText emailInput;
	private MaterialButton sendButton;
	private ProgressBar progressBar;
	private View rootView;
	private FirebaseFirestore firestore;
	private CodeSentListener listener;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * This field is static so that CodeFragment can read it at verification. It is assigned right
	 * after sendCode starts, before the write completes.
	 */
	static String pendingEmail;

	private void sendCode(String email) {
		if (!AppUtils.isNetworkConnected(requireContext())) {
			Toast.makeText(getActivity(), getString(R.string.cant_check), Toast.LENGTH_SHORT).show();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);

		Random random = new SecureRandom();
		// The code is four digits from 0 to 9 joined by single spaces, for example "5 0 9 2", the
		// same form CodeFragment rebuilds from its four fields.
		String code = random.nextInt(10) + " " + random.nextInt(10) + " " + random.nextInt(10) + " " + random.nextInt(10);

		Map<String, Object> data = new HashMap<>();
		data.put("Email", email);
		data.put("Code", code);
		data.put("Subject", getString(R.string.verification_code));

		// A random UUID names the document, so each send creates a new document instead of
		// overwriting an earlier one. The id is saved as "idVer" once the write succeeds.
		String id = newSessionId();

		firestore.collection("users").document(id)
				.set(data)
				.addOnSuccessListener(aVoid -> saveCode(code, id, aVoid))
				.addOnFailureListener(e -> onSendFailed(e));
	}

	private String newSessionId() {
		return UUID.randomUUID().toString();
	}

	private boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		if (TextUtils.isEmpty(target))
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * aVoid is the write's success result and is not used.
	 */
	private void saveCode(String code, String id, Void aVoid) {
		prefsEditor.putString("emCode", code);
		Calendar calendar = Calendar.getInstance();
		// The time is taken when the write succeeds, not when the code was generated, and
		// CodeFragment measures its 24-hour limit from this value.
		prefsEditor.putLong("emDate", calendar.getTimeInMillis());
		prefsEditor.putString("idVer", id);
		prefsEditor.apply();
		// setListener must have been called before a send succeeds, because the listener is called
		// here without a null check.
		listener.onCodeSent();
	}

	private void onSendFailed(Exception e) {
		Toast.makeText(getActivity(), getString(R.string.trubles_code), Toast.LENGTH_SHORT).show();
		progressBar.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
	}

	private void onSendClicked(View view) {
		String email = emailInput.getText().toString();
		submitEmail(email);
	}

	void submitEmail(String email) {
		if (!isValidEmail(email)) {
			Toast.makeText(getActivity(), getString(R.string.The_email_address_is_badly), Toast.LENGTH_LONG).show();
			return;
		}
		// This is a plain substring match on the whole address, so any address containing "gmail"
		// anywhere passes.
		if (!email.contains("gmail")) {
			Toast.makeText(getActivity(), getString(R.string.gmail_address), Toast.LENGTH_LONG).show();
			return;
		}
		sendCode(email);
		pendingEmail = email;
	}

	/**
	 * The generic return lets callers get the view type inferred from the assignment. It works
	 * only after onCreateView has set rootView.
	 */
	public <T extends View> T findView(int id) {
		return rootView.findViewById(id);
	}

	void setListener(CodeSentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firestore = FirebaseFirestore.getInstance();
		SharedPreferences prefs = requireContext().getSharedPreferences("Application", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and wired only once, and the same rootView is returned on later
		// calls.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.email_page1, container, false);

			sendButton = findView(R.id.send);
			emailInput = findView(R.id.email_address);
			progressBar = findView(R.id.sending);

			sendButton.setOnClickListener(v -> onSendClicked(v));
		}
		return rootView;
	}

	interface CodeSentListener {
		void onCodeSent();
	}
}
