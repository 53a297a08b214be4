/*
 * Routes click events from many screens through one listener: the constructor stores a branch
 * number and a target object, and onClick casts the target to the type that branch expects and
 * acts on it. The branches dismiss dialogs, close screens, select an avatar or profile in a list,
 * and run the two-step PIN setup. They also handle PIN reset through a hashed recovery answer,
 * open PIN entry from the lock screen, and clear, reset or show and hide the text of an input.
 * Screen state such as PIN fields and flags is read and written on the target activity itself.
 */
package com.google.android.material.datepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.kiosk.AvatarAdapter;
import app.kiosk.AvatarHolder;
import app.kiosk.ProfileAdapter;
import app.kiosk.ProfileViewHolder;

import com.ali.mykidsshield.AppManagementActivity;
import com.ali.mykidsshield.CreationZoneActivity;
import com.ali.mykidsshield.ParentModeActivity;
import com.ali.mykidsshield.PinEntryActivity;
import com.ali.mykidsshield.PinSetupActivity;
import com.ali.mykidsshield.R;
import com.ali.mykidsshield.RecoveryQuestionActivity;
import com.ali.mykidsshield.ScreenLockActivity;

import input.ClearableInput;
import input.PasswordToggle;
import input.Resettable;
import model.ProfileEntry;
import security.PinHasher;

import java.security.MessageDigest;
import java.util.HexFormat;

public final class ClickDispatcher implements View.OnClickListener {
   /**
    * Selects the branch in onClick, and any value above 10 falls to the password-toggle branch;
    * because each branch casts target to its own type, pairing a kind with the wrong target throws
    * ClassCastException on the first click.
    */
   public final int kind;
   public final Object target;

   public ClickDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0:
            ((p_2)this.target).H();
            throw null;
         case 1:
            AppManagementActivity appActivity = (AppManagementActivity)this.target;
            appActivity.showAppDialog(null);
            break;
         case 2:
            AlertDialog dialog = (AlertDialog)this.target;
            dialog.dismiss();
            break;
         case 3:
            AvatarHolder avatarHolder = (AvatarHolder)this.target;
            AvatarAdapter avatarAdapter = avatarHolder.adapter;
            ParentModeActivity avatarHost = avatarAdapter.host;
            // getAdapterPosition returns NO_POSITION while the holder is detached or awaiting
            // layout, so the guard keeps the avatars list from being indexed with -1.
            int avatarPosition = avatarHolder.getAdapterPosition();
            if (avatarPosition != RecyclerView.NO_POSITION && avatarHost != null) {
               // The choice is kept on the host activity and also handed to the host's adapter, so
               // the stored value and the on-screen selection stay in step.
               avatarHost.selectedAvatar = (String)avatarAdapter.avatars.get(avatarPosition);
               avatarHost.avatarAdapter.setSelectedAvatar(avatarHost.selectedAvatar);
            }
            break;
         case 4:
            CreationZoneActivity creationActivity = (CreationZoneActivity)this.target;
            creationActivity.finish();
            break;
         case 5:
            PinSetupActivity pinSetup = (PinSetupActivity)this.target;
            String pin = pinSetup.pinField.getText().toString().trim();
            // A false flag means this click submits the first entry; once it is set, every later
            // click takes the confirmation path below.
            if (!pinSetup.pinSavedFlag) {
               // The check counts characters of the trimmed text only, so "123" is rejected and
               // "1234" passes.
               if (pin.length() < 4) {
                  Toast.makeText(pinSetup, "PIN must be at least 4 digits", Toast.LENGTH_SHORT).show();
                  return;
               }

               // First entry accepted; switch the screen to confirmation
               pinSetup.pendingPin = pin;
               pinSetup.pinSavedFlag = true;
               pinSetup.pinField.setText("");
               pinSetup.pinField.setHint("Confirm PIN");
               pinSetup.confirmPinField.setVisibility(View.VISIBLE);
               pinSetup.confirmPinField.setHint("Confirm PIN");
               TextView titleView = pinSetup.titleView;
               String title;
               if (pinSetup.changePinMode) {
                  title = "Confirm New PIN";
               } else {
                  title = "Confirm PIN";
               }

               titleView.setText(title);
               return;
            }

            // The confirmation is read from the confirm field once something is typed there.
            String confirmPin = pinSetup.confirmPinField.getText().toString().trim();
            // When the confirm field is empty, the value in the main PIN field is compared
            // instead, so either field can carry the confirmation.
            if (!confirmPin.isEmpty()) {
               pin = confirmPin;
            }

            // On a mismatch, pendingPin and pinSavedFlag are left as they are, so the next attempt
            // is checked against the same first entry without starting over.
            if (!pin.equals(pinSetup.pendingPin)) {
               Toast.makeText(pinSetup, "PINs do not match. Try again.", Toast.LENGTH_SHORT).show();
               pinSetup.pinField.setText("");
               pinSetup.confirmPinField.setText("");
               return;
            }

            // Only the hash is written; for example, entering "1234" twice stores
            // PinHasher.hash("1234") under parent_pin and marks pin_set true.
            String pinHash = PinHasher.hash(pin);
            pinSetup.getSharedPreferences("ParentAuthPrefs", Context.MODE_PRIVATE).edit().putString("parent_pin", pinHash).putBoolean("pin_set", true).apply();
            String message;
            if (pinSetup.changePinMode) {
               message = "PIN updated successfully";
            } else {
               message = "PIN set successfully";
            }

            Toast.makeText(pinSetup, message, Toast.LENGTH_SHORT).show();
            // RESULT_OK signals to the activity that launched this screen that a PIN was saved.
            pinSetup.setResult(Activity.RESULT_OK);
            pinSetup.finish();
            break;
         case 6:
            ProfileViewHolder profileHolder = (ProfileViewHolder)this.target;
            int profilePosition = profileHolder.getAdapterPosition();
            if (profilePosition == RecyclerView.NO_POSITION) {
               return;
            }

            ProfileAdapter profileAdapter = profileHolder.adapter;
            // A null host means the adapter has no activity to act on, so the click is ignored.
            ParentModeActivity parentActivity = (ParentModeActivity)profileAdapter.selected;
            if (parentActivity == null) {
               return;
            }

            ProfileEntry entry = (ProfileEntry)profileAdapter.items.get(profilePosition);
            // Tapping the profile that is already active does nothing, which avoids a repeated
            // broadcast and list refresh.
            if (entry.active) {
               return;
            }

            // The profile is activated in the repository first, so the broadcast receivers and
            // refreshProfiles both read the new active profile.
            parentActivity.profileRepository.activateProfile(entry.id);
            parentActivity.sendBroadcast(new Intent("com.example.mykidsshield.PROFILE_CHANGED"));
            parentActivity.refreshProfiles();
            Toast.makeText(parentActivity, parentActivity.getString(R.string.profile_activated, entry.name), Toast.LENGTH_SHORT).show();
            break;
         case 7:
            RecoveryQuestionActivity recoveryActivity = (RecoveryQuestionActivity)this.target;
            String answer = recoveryActivity.answerField.getText().toString().trim();
            String newPin = recoveryActivity.newPinField.getText().toString().trim();
            // Both fields must be non-empty after trimming before any hashing or preference access
            // happens.
            if (answer.isEmpty() || newPin.isEmpty()) {
               Toast.makeText(recoveryActivity, "Please fill all fields", Toast.LENGTH_SHORT).show();
               return;
            }

            if (newPin.length() < 4) {
               Toast.makeText(recoveryActivity, "PIN must be at least 4 digits", Toast.LENGTH_SHORT).show();
               return;
            }

            SharedPreferences preferences = recoveryActivity.getSharedPreferences("ParentAuthPrefs", Context.MODE_PRIVATE);
            String storedAnswerHash = preferences.getString("recovery_answer_hash", "");
            String answerHash = "";

            try {
               // The answer is hashed with SHA-256 over its bytes in the platform default charset
               // and rendered by HexFormat as lowercase hex, which must match the format of the
               // stored recovery_answer_hash.
               byte[] digest = MessageDigest.getInstance("SHA-256").digest(answer.getBytes());
               answerHash = HexFormat.of().formatHex(digest);
            } catch (Exception e) {
            }

            if (!answerHash.equals(storedAnswerHash)) {
               Toast.makeText(recoveryActivity, "Incorrect answer", Toast.LENGTH_SHORT).show();
               return;
            }

            String newPinHash = PinHasher.hash(newPin);
            // The new PIN hash replaces parent_pin and the recovery answer hash is removed in the
            // same edit, so this answer cannot be used to reset the PIN again.
            preferences.edit().putString("parent_pin", newPinHash).putBoolean("pin_set", true).remove("recovery_answer_hash").apply();
            Toast.makeText(recoveryActivity, "PIN reset successfully", Toast.LENGTH_SHORT).show();
            recoveryActivity.finish();
            break;
         case 8:
            ScreenLockActivity lockActivity = (ScreenLockActivity)this.target;
            Intent intent = new Intent(lockActivity, PinEntryActivity.class);
            intent.putExtra("unlock_reason", "time_unlock");
            intent.putExtra("from_kiosk", true);
            // Request code 200 identifies this PIN-entry launch when its result returns to the
            // lock activity.
            lockActivity.startActivityForResult(intent, 200);
            break;
         case 9:
            ClearableInput clearableInput = (ClearableInput)this.target;
            // Without an attached input there is nothing to clear or refresh, so the branch does
            // nothing.
            if (clearableInput.input != null) {
               Editable text = clearableInput.input.getText();
               if (text != null) {
                  text.clear();
               }

               // refresh runs after clearing so the component can update its state for the
               // now-empty text.
               clearableInput.refresh();
            }
            break;
         case 10:
            ((Resettable)this.target).reset();
            break;
         default:
            PasswordToggle toggle = (PasswordToggle)this.target;
            if (toggle.textView != null) {
               // The cursor position is saved before switching the transformation method and then
               // restored; -1 means there is no selection, so restoring is skipped.
               int selectionEnd = toggle.textView.getSelectionEnd();
               // A password transformation is removed to show the text, and any other state,
               // including none, switches to masked dots.
               if (toggle.textView != null && toggle.textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                  toggle.textView.setTransformationMethod(null);
               } else {
                  toggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
               }

               if (selectionEnd >= 0) {
                  toggle.textView.setSelection(selectionEnd);
               }

               toggle.refresh();
               break;
            }
      }

   }
}
