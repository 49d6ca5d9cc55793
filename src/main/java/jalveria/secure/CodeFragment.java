/*
 * Checks a code typed into four fields against the code and send time that EmailFragment.saveCode
 * stored in the "Application" preferences. Pressing okay joins the four fields with single spaces.
 * The attempt is rejected when more than 24 whole hours have passed or when the text differs;
 * otherwise the fragment records EmailFragment.pendingEmail under "emVer", clears the stored code
 * and time, and calls the verified listener. The resend button only forwards to the resend
 * listener. onCreate must run before any click, because verifyCode uses the prefs and prefsEditor
 * set there.
 */
package jalveria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import java.util.Calendar;

public class CodeFragment extends Fragment {
	interface VerifiedListener {
		void onVerified();
	}
	interface ResendListener {
		void onResend();
	}
	private EditText code1Input;
	private EditText code2Input;
	private EditText code3Input;
	private EditText code4Input;
	private View rootView;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Both listeners start as no-op lambdas, so a click before the host sets one does nothing
	 * instead of throwing.
	 */
	private ResendListener resendListener = () -> {};
	private VerifiedListener verifiedListener = () -> {};

	private void verifyCode() {
		if (code1Input == null || code2Input == null || code3Input == null || code4Input == null) {
			return;
		}
		String code1 = code1Input.getText().toString();
		String code2 = code2Input.getText().toString();
		String code3 = code3Input.getText().toString();
		String code4 = code4Input.getText().toString();

		// The fields are joined with single spaces to match the stored form: fields 3, 0, 7 and 1
		// give "3 0 7 1".
		String code = code1 + " " + code2 + " " + code3 + " " + code4;
		// When no code is stored, the default "0" is compared; the joined input always holds three
		// spaces, so it can never equal "0".
		String verificationCode = prefs.getString("emCode", "0");
		// When no time is stored, date is 0, so the elapsed hours come out huge and the expiry
		// branch below is taken first.
		long date = prefs.getLong("emDate", 0);
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		// Hours elapsed since the code was sent
		long hours = (int) ((now - date) / (1000 * 60 * 60));

		// Because the division truncates, a code is still accepted until 25 full hours have
		// passed: 24 h 59 min gives 24, which is not greater than 24.
		if (hours > 24) {
			Toast.makeText(getActivity(), getString(R.string.time_trubel), Toast.LENGTH_SHORT).show();
			return;
		}

		if (!code.equals(verificationCode)) {
			Toast.makeText(getActivity(), getString(R.string.code_not), Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(getActivity(), getString(R.string.email_veri), Toast.LENGTH_SHORT).show();
		// The address comes from EmailFragment's static field and not from storage, so it is only
		// available within the same process.
		prefsEditor.putString("emVer", EmailFragment.pendingEmail);
		// Removing the code and time means a second okay press hits the expiry branch instead of
		// verifying again.
		prefsEditor.remove("emCode");
		prefsEditor.remove("emDate");
		prefsEditor.apply();

		if (verifiedListener != null) {
			verifiedListener.onVerified();
		}
	}

	private void onResendClicked(View v) {
		resendListener.onResend();
	}

	private void onOkayClicked(View v) {
		verifyCode();
	}

	void setOnVerifiedListener(VerifiedListener listener) {
		this.verifiedListener = listener;
	}

	void setOnResendListener(ResendListener listener) {
		this.resendListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = requireContext().getSharedPreferences("Application", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only once, and the same rootView is returned when the
		// fragment's view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.email_page2, container, false);

			code1Input = rootView.findViewById(R.id.code1);
			code2Input = rootView.findViewById(R.id.code2);
			code3Input = rootView.findViewById(R.id.code3);
			code4Input = rootView.findViewById(R.id.code4);
			MaterialButton resendBtn = rootView.findViewById(R.id.resend);

			// A button missing from the layout is skipped here; the inputs are checked instead on
			// each verify.
			if (resendBtn != null) {
				resendBtn.setOnClickListener(v -> onResendClicked(v));
			}

			MaterialButton okayBtn = rootView.findViewById(R.id.okay);
			if (okayBtn != null) {
				okayBtn.setOnClickListener(v -> onOkayClicked(v));
			}

		}
		return rootView;
	}


}
