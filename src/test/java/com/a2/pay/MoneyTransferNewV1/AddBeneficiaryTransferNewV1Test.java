/*
 * Walks the first money-transfer version from a registered sender's beneficiary list to adding a
 * beneficiary. The add button reports each missing field in a fixed order. The bank sheet lists
 * and filters the backend's banks and fills the bank name and IFSC. A reopened sheet works offline
 * from banks already fetched. A successful add closes the screen, and the new name shows on the
 * list once it resumes. V1Walk supplies the sender setup, navigation and text helpers.
 */
package com.a2.pay.MoneyTransferNewV1;

import static com.a2.pay.MoneyTransferNewV1.V1Walk.B;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.expect;
import static com.a2.pay.MoneyTransferNewV1.V1Walk.texts;
import static com.a2.pay.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.a2.pay.R;
import com.a2.pay.StartApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class AddBeneficiaryTransferNewV1Test {

    @Test
    public void bankSheetChecksAndSubmitShowOnTheList() {
        Backend b = StartApp.startBackend();
        try {
            V1Walk.sender(b, B, "Kiran", "Rao", true);
            // Granted up front, so the screens opened next find location permission already held.
            shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityController<BeneficiaryList> list = V1Walk.open(B, "Kiran Rao", 0);
            list.get().fab_add.performClick();
            Intent intent = shadowOf(list.get()).getNextStartedActivity();
            assertEquals(B, intent.getStringExtra("mobile"));
            AddBeneficiaryTransferNewV1 add = Robolectric.buildActivity(AddBeneficiaryTransferNewV1.class, intent).setup().get();
            // With nothing filled, the first check to fail is the bank.
            expect("Please select bank", add.bt_add_beneficiary);

            add.ll_select_bank.performClick();
            idleUntil(() -> add.getSupportFragmentManager().findFragmentByTag("bank_list") != null);
            Dialog sheet = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("bank_list")).requireDialog();
            RecyclerView banks = sheet.findViewById(R.id.recyclerview_bank_list);
            // Six banks come from the backend; texts joins each row's capital letter and name and
            // ends every row with ";".
            idleUntil(() -> banks.getAdapter().getItemCount() == 6);
            assertEquals("S State Bank of India;H HDFC Bank;I ICICI Bank;P Punjab National Bank;B Bank of Baroda;A Axis Bank;",
                    texts(banks, R.id.textview_capital_latter_operator, R.id.textview_operator));
            ((EditText) sheet.findViewById(R.id.edittext_search)).setText("hdfc");
            idleUntil(() -> texts(banks, R.id.textview_operator).equals("HDFC Bank;"));
            V1Walk.row(banks, 0).performClick();
            // Picking a row fills both the bank name and its IFSC code.
            assertEquals("HDFC Bank HDFC0000001", add.tv_bank_name.getText() + " " + add.ed_ifsc.getText());

            // The closed sheet's observer is gone; reopened offline, the sheet shows the banks already fetched.
            MutableLiveData<?> reply = new ViewModelProvider(add).get(TransferViewModelNewV1.class).getBankListResponse();
            // Waits until the dismissed sheet has stopped observing the view model's LiveData, so
            // the reopened sheet becomes its only observer.
            idleUntil(() -> !reply.hasObservers());
            assertFalse(reply.hasObservers());
            // Offline from here, so the reopened sheet can only get its banks from the reply the
            // view model already holds.
            V1Walk.online(add, false);
            DialogFragment closed = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("bank_list");
            add.ll_select_bank.performClick();
            // Waits for a new fragment under the same tag, because the closed one can still be
            // found by it until it is replaced.
            idleUntil(() -> add.getSupportFragmentManager().findFragmentByTag("bank_list") != closed);
            DialogFragment reopened = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("bank_list");
            RecyclerView cached = reopened.requireDialog().findViewById(R.id.recyclerview_bank_list);
            idleUntil(() -> cached.getAdapter().getItemCount() == 6);
            assertEquals(6, cached.getAdapter().getItemCount());
            reopened.dismiss();
            // Back online before the form is submitted.
            V1Walk.online(add, true);

            // Cleared to reach the IFSC check; each later field is filled to move the failing
            // check on to the next one.
            add.ed_ifsc.setText("");
            expect("Please enter IFSC code", add.bt_add_beneficiary);
            add.ed_ifsc.setText("HDFC0000001");
            expect("Please enter account number", add.bt_add_beneficiary);
            add.ed_account_number.setText(V1Walk.MEENA);
            expect("Please enter beneficiary name", add.bt_add_beneficiary);
            add.ed_beneficiary_name.setText("Meena Das");
            expect("Beneficiary added", add.bt_add_beneficiary);
            assertTrue(add.isFinishing());

            // The list is paused and resumed, and the wait then expects the added beneficiary as
            // its only row.
            list.pause().resume();
            idleUntil(() -> texts(list.get().lv_beneficiary, R.id.tv_name).equals("Meena Das;"));
            assertEquals("Meena Das;", texts(list.get().lv_beneficiary, R.id.tv_name));
        } finally {
            // Stopped in finally, so a failed step still frees the backend.
            b.stop();
        }
    }
}
