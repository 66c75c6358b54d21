/*
 * Drives the help, privacy, terms and contact screens through helpers inherited from AccountTest,
 * checking what each screen shows and what reaches the ServerStub. The FAQ test checks that a
 * question row toggles only its own answer. The contact tests fill the form, pick a picture and
 * read the sent record back from server.contacts(), comparing the attachment with the bytes served
 * at the path it was stored under. The last test stops the server partway through to reach the
 * failure screen.
 */
package app.welritix.com.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.welritix.com.R;
import app.welritix.com.activity.helper.RequestFailedActivity;
import app.welritix.com.activity.profil.bantuan.HelpActivity;
import app.welritix.com.activity.profil.contactus.ContactActivity;
import app.welritix.com.activity.profil.privacypolicy.PrivacyActivity;
import app.welritix.com.activity.profil.sk.TermsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpContactTest extends AccountTest {

    @Test
    public void faqRowsOpenAndClose() {
        HelpActivity help = start(HelpActivity.class);
        LinearLayout faq = help.findViewById(R.id.help_linear_layout);
        // Nine children: each FAQ entry takes three, so indexes 0 and 1 are the first question row
        // and its answer, and 3 and 4 are the second.
        waitFor(() -> faq.getChildCount() == 9);
        ViewGroup first = (ViewGroup) faq.getChildAt(0);
        View answer = faq.getChildAt(1), secondAnswer = faq.getChildAt(4);
        assertEquals("Bagaimana cara mendapatkan poin?", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("Bagaimana cara menukar poin?", ((TextView) ((ViewGroup) faq.getChildAt(3)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        // A tap toggles the answer of that row only. The first tap shows it, the second hides it,
        // and the second entry's answer stays hidden throughout.
        first.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(((TextView) answer).getText().toString().startsWith("Poin didapat dari setiap pembelian"));
        assertEquals(View.GONE, secondAnswer.getVisibility());
        first.performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void privacyPolicyShowsTheServersText() {
        PrivacyActivity privacy = start(PrivacyActivity.class);
        waitFor(() -> text(privacy, R.id.tv_privacy).startsWith("Kebijakan Privasi"));
        assertTrue(text(privacy, R.id.tv_privacy).contains("Data tidak dibagikan kepada pihak lain"));
    }

    @Test
    public void termsOpenInTheWebView() {
        TermsActivity terms = start(TermsActivity.class);
        WebView web = terms.findViewById(R.id.webview);
        // The shadow records the last URL passed to the WebView without rendering it, so the test
        // can only check the address and settings.
        assertEquals("https://welritix.com/tnc", ((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void contactFormSendsTheMessageWithThePickedImage() throws Exception {
        login();
        ContactActivity contact = start(ContactActivity.class);
        assertEquals(PHONE, text(contact, R.id.contact_input_phone));
        ((Spinner) contact.findViewById(R.id.contact_input_subject)).setSelection(1);
        type(contact, R.id.contact_input_description, "Pesanan belum sampai");
        // A 30,000-byte picture, far below the 1,001,000 bytes that ProfileEditTest shows being
        // refused.
        File photo = picture("struk.png", 30_000);
        click(contact, R.id.contact_attachment_button);
        pick(contact, photo);
        assertEquals("struk.png", text(contact, R.id.contact_input_attachment));
        click(contact, R.id.contact_submit_button);
        // The success dialog appears only after the server has answered. clickDialog then taps its
        // OK button, which finishes the screen.
        waitFor(() -> contact.getString(R.string.contact_success).equals(dialogText()));
        clickDialog();
        assertTrue(contact.isFinishing());
        JsonObject sent = server.contacts().get(0);
        assertEquals("Keluhan", sent.get("subjek").getAsString());
        assertEquals(PHONE, sent.get("nomor_ponsel").getAsString());
        assertEquals("Pesanan belum sampai", sent.get("deskripsi").getAsString());
        // The lampiran field holds a path on the server. served fetches that path, so the upload
        // is compared byte for byte with the picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served(sent.get("lampiran").getAsString()));
    }

    @Test
    public void attachmentOfUnknownSizeIsRefused() throws Exception {
        ContactActivity contact = start(ContactActivity.class);
        click(contact, R.id.contact_attachment_button);
        // Instead of going through pick, the picker's result is handed back directly as a bare
        // file Uri. The screen answers it with the too-large message and leaves the attachment
        // field empty.
        Intent picker = shadowOf(contact).getNextStartedActivityForResult().intent;
        shadowOf(contact).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("struk.png", 30_000))));
        // settle lets the result handling run before the assertions.
        settle();
        assertEquals(contact.getString(R.string.file_terlalu_besar), dialogText());
        assertEquals("", text(contact, R.id.contact_input_attachment));
    }

    @Test
    public void contactNeedsAPhoneSendsWithoutImageAndReportsAnUnreachableServer() {
        ContactActivity contact = start(ContactActivity.class);
        type(contact, R.id.contact_input_description, "Minta katalog hadiah");
        click(contact, R.id.contact_submit_button);
        // With no phone number the error view shows, and nothing reaches the server.
        assertTrue(shown(contact, R.id.contact_error_phone));
        assertEquals(0, server.contacts().size());

        type(contact, R.id.contact_input_phone, "081299998888");
        click(contact, R.id.contact_submit_button);
        waitFor(() -> server.contacts().size() == 1);
        // The subject spinner was never touched here, so its default subject is sent. An empty
        // lampiran means the message went without an attachment.
        assertEquals("Pertanyaan", server.contacts().get(0).get("subjek").getAsString());
        assertEquals("", server.contacts().get(0).get("lampiran").getAsString());

        // Once the server is stopped, the third submit cannot connect, and the screen answers by
        // starting RequestFailedActivity.
        server.stop();
        click(contact, R.id.contact_submit_button);
        waitFor(() -> RequestFailedActivity.class.getName().equals(started(contact)));
    }
}
