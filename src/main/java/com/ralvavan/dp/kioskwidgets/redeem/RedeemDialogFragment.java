package com.ralvavan.dp.kioskwidgets.redeem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.ViewUtils;

/**
 * Dialog fragment to redeem a voucher code.
 *
 */
public class RedeemDialogFragment extends DialogFragment implements TextWatcher, TextView.OnEditorActionListener, KioskKitVoucherListener
{

	protected KioskKitVoucherListener _voucherListener;
	protected EditText _codeEditTextView;
	protected TextView _validationTextView;
	protected FrameLayout _progressLayout;
	protected TextView _errorTextView;

	protected Drawable _validationButtonBackground;
	protected Drawable _popupBackground;
	protected Drawable _spinnerBackground;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The builder is themed with the redeem style so the dialog chrome matches the inflated
		// layout; the inflater itself uses the activity's own theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem));
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		View view = inflater.inflate(R.layout.redeem_layout, null);

		// Show the linked login in the email text view
		TextView emailView = (TextView) view.findViewById(R.id.redeemEmailTextView);
		// The linked login is shown only when non-empty, so the layout's default email text stays
		// otherwise.
		if (!TextUtils.isEmpty(KioskKitController.getInstance(getActivity()).getLinkedLogin()))
		{
			emailView.setText(KioskKitController.getInstance(getActivity()).getLinkedLogin());
		}

		_codeEditTextView = (EditText) view.findViewById(R.id.redeemCodeEditText);
		_codeEditTextView.setOnEditorActionListener(this);
		_codeEditTextView.addTextChangedListener(this);

		_validationTextView = (TextView) view.findViewById(R.id.redeemValidateTextView);
		_validationTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				performValidation();
			}
		});
		_progressLayout = (FrameLayout) view.findViewById(R.id.redeemProgressLayout);

		_errorTextView = (TextView) view.findViewById(R.id.redeemErrorTextView);

		// Backgrounds must be set before create(): the setters only store drawables, so calling
		// them after the dialog is built has no effect on it.
		setLayoutBackground(view, _validationTextView, _progressLayout);

		builder.setView(view);

		return builder.create();
	}

	/**
	 * Each background is applied only when one was supplied; a null keeps the layout's default.
	 */
	public void setLayoutBackground(View popupView, View validationView, View spinnerView)
	{
		if (_popupBackground != null)
		{
			ViewUtils.setBackgroundDrawable(popupView, _popupBackground);
		}

		if (_validationButtonBackground != null)
		{
			ViewUtils.setBackgroundDrawable(validationView, _validationButtonBackground);
		}

		if (_spinnerBackground != null)
		{
			ViewUtils.setBackgroundDrawable(spinnerView, _spinnerBackground);
		}
	}

	/**
	 * Does nothing on empty input; otherwise shows the spinner and hands this fragment to the
	 * controller as the result listener.
	 */
	final void performValidation()
	{
		if (!TextUtils.isEmpty(_codeEditTextView.getText()))
		{
			_progressLayout.setVisibility(View.VISIBLE);
			KioskKitController.getInstance(getActivity()).requestUseVoucher(_codeEditTextView.getText().toString(), this);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean returnValue = false;
		// Only the Done action validates; returning true consumes it so the keyboard action is not
		// handled twice.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			performValidation();

			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Keeps the validate button disabled while the code field is empty, matching the empty
		// check in performValidation.
		_validationTextView.setEnabled(!TextUtils.isEmpty(_codeEditTextView.getText().toString()));
		_validationTextView.requestLayout();
	}

	@Override
	public void onUseVoucherCompleted(String voucherCode)
	{
		// The outer listener is told before dismiss. Once the fragment is detached (the dialog was
		// closed or its activity recreated while the request was pending) there is no dialog to
		// dismiss and no activity for the toast. An attached dialog is dismissed even when its
		// activity has already saved its state (the user left the screen while it was pending).
		_progressLayout.setVisibility(View.GONE);
		if (_voucherListener != null)
		{
			_voucherListener.onUseVoucherCompleted(voucherCode);
		}
		if (isAdded())
		{
			dismissAllowingStateLoss();

			Toast.makeText(getActivity(), "Voucher Activated:  " + voucherCode, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUseVoucherFailed(String voucherCode, ConnectionError error)
	{
		// The dialog stays open on failure so the user can correct the code; the error text comes
		// from the connection error and the field shakes while the fragment is attached.
		_progressLayout.setVisibility(View.GONE);

		_errorTextView.setText(error.getMessage());
		_errorTextView.setVisibility(View.VISIBLE);

		if (isAdded())
		{
			Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.redeem_edittext_translate);
			_codeEditTextView.startAnimation(shakeAnimation);
		}

		if (_voucherListener != null)
		{
			_voucherListener.onUseVoucherFailed(voucherCode, error);
		}
	}

	public void setKioskKitVoucherListener(KioskKitVoucherListener voucherListener)
	{
		_voucherListener = voucherListener;
	}

	public void setValidateButtonBackground(Drawable validationButtonBackground)
	{
		_validationButtonBackground = validationButtonBackground;
	}

	public void setPopupBackground(Drawable popupBackground)
	{
		_popupBackground = popupBackground;
	}

	public void setSpinnerBackground(Drawable spinnerBackground)
	{
		_spinnerBackground = spinnerBackground;
	}
}
