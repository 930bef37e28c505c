package com.quavemex.anliwen.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavemex.anliwen.R;

/**
 * @ClassName: CustomDialog
 * @Description: 自定义Dialog
 *
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String phone_one,phone_two;
		private String negativeButtonText;
		private OnClickListener phoneOneClickListener,phoneTwoClickListener,
				negativeButtonClickListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the custom content view
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the first phone number from resource and it's listener
		 *
		 * @param phone_one
		 */
		public Builder setPhoneOne(int phone_one, OnClickListener listener) {
			this.phone_one = (String) context.getText(phone_one);
			this.phoneOneClickListener = listener;
			return this;
		}
		/**
		 * Set the first phone number text and it's listener
		 *
		 * @param phone_one
		 */
		public Builder setPhoneOne(String phone_one, OnClickListener listener) {
			this.phone_one = phone_one;
			this.phoneOneClickListener = listener;
			return this;
		}

		/**
		 * Set the second phone number from resource and it's listener
		 *
		 * @param phone_two
		 */
		public Builder setPhoneTwo(int phone_two, OnClickListener listener) {
			this.phone_two = (String) context.getText(phone_two);
			this.phoneTwoClickListener = listener;
			return this;
		}
		/**
		 * Set the second phone number text and it's listener
		 *
		 * @param phone_two
		 */
		public Builder setPhoneTwo(String phone_two, OnClickListener listener) {
			this.phone_two = phone_two;
			this.phoneTwoClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 *
		 * @param negativeButtonText
		 */
		public Builder setNegativeButton(int negativeButtonText,
										 OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 *
		 * @param negativeButtonText
		 */
		public Builder setNegativeButton(String negativeButtonText,
										 OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_phone, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the phone numbers
			((TextView) layout.findViewById(R.id.tv_phone_one)).setText(phone_one);
			((TextView) layout.findViewById(R.id.tv_phone_two)).setText(phone_two);


			if (phoneOneClickListener != null) {
				layout.findViewById(R.id.tv_phone_one)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								phoneOneClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			if (phoneTwoClickListener != null) {
				layout.findViewById(R.id.tv_phone_two)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								phoneTwoClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}

			// set the negative button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.bt_negative))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.bt_negative)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no negative button just set the visibility to GONE
				layout.findViewById(R.id.bt_negative).setVisibility(
						View.GONE);
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
