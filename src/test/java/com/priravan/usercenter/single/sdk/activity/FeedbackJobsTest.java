/*
 * Tests the customer-service pages through the host activity and the stub server: the question
 * centre with its stored categories, the feedback form's checks, my feedback list with paging, and
 * the chat on one feedback thread. Most tests reach their page through helpers that chain one
 * another: logIn, then openServiceCentre, then openFeedbackForm, then openChat. List rows are
 * built straight from adapters with getView, and the view-tree searches findText and find locate
 * text and widgets, so checks do not depend on which rows are laid out.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.control.UserCenterInfoControl;
import com.priravan.usercenter.single.sdk.db.TableQuestion;
import com.priravan.usercenter.single.sdk.db.TableQuestionCategory;
import com.priravan.usercenter.single.sdk.item.ChatInfo;
import com.priravan.usercenter.single.sdk.item.QuestionCategory;
import com.priravan.usercenter.single.sdk.javaprotocol.FeedBacksubmitProtocol;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** Customer-service centre, feedback form and list, chat on a thread, chat picture. */
public class FeedbackJobsTest extends ProgramTest {

    /**
     * The feedback list page's ListView has no tag here; it is looked up by this view id in
     * waitForFeedbackList.
     */
    private static final int FEEDBACK_LIST_ID = 0x100001;

    @Test
    public void serviceCentreStoresAndListsQuestionsAndLeadsToBothFeedbackPages() {
        // The server supplies two categories and two questions. The centre stores both tables,
        // with categories in cid order 1 then 2 and the first at version "1", and lists only the
        // first category's one question.
        openServiceCentre();
        ListView questions = view("azplg_feedback_center_list_com");
        assertEquals(1, questions.getAdapter().getCount());
        assertEquals("忘记密码怎么办", questionTitle(questions, 0));
        List<QuestionCategory> stored = TableQuestionCategory.getInstance(host.get()).findAll();
        assertEquals(2, stored.size());
        assertEquals("1", stored.get(0).getVerNO());
        assertEquals(1, stored.get(0).getCid());
        assertEquals(2, stored.get(1).getCid());
        assertEquals(2, TableQuestion.getInstance(host.get()).findAll().size());

        // Category labels are plain text views inside a clickable parent, so clickable() climbs to
        // the view holding the listener. Switching to the recharge category replaces the list with
        // its own single question.
        clickable(textView("充值问题")).performClick();
        idle();
        assertEquals("充值未到账", questionTitle(questions, 0));

        // a question opens its answer in the web page
        questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
        waitForPage(LoadUrlWebPage.class);
        WebView web = waitForWebView();
        assertEquals(server.baseUrl() + "web/faq/2", shadowOf(web).getLastLoadedUrl());
        assertNotNull(findText(top().getRootView(), "充值未到账"));
        // Finishing the web page returns to the centre, whose two buttons are then checked to open
        // my feedback list and the form.
        top().finishPage();
        idle();

        click("azplg_feedback_center_btn_myfeedback");
        waitForPage(FeedbackListPage.class);
        top().finishPage();
        idle();
        click("azplg_feedback_center_btn_feedback");
        waitForPage(OnlineFeedbackPage.class);
    }

    /** With the stored list at the server's version the server answers 201: the stored list is shown. */
    @Test
    public void reopenedCentreShowsStoredQuestionsWhenTheServerKeepsTheVersion() {
        openServiceCentre();
        // The centre is finished and reopened from the user centre now on top, so the second load
        // runs with the table the first load stored.
        top().finishPage();
        idle();
        UserCenterInfoControl.openUctype(UserCenterInfoControl.AZ_SERVICE, (ActionBarPage) top());
        waitForView("azplg_feedback_center_list_com");
        ListView questions = view("azplg_feedback_center_list_com");
        assertEquals("忘记密码怎么办", questionTitle(questions, 0));
        // The stored second category still yields exactly one question after the switch.
        clickable(textView("充值问题")).performClick();
        idle();
        assertEquals(1, questions.getAdapter().getCount());
        assertEquals("充值未到账", questionTitle(questions, 0));
    }

    @Test
    public void submittedFeedbackAppearsInMyFeedbackList() {
        openFeedbackForm();
        // Type 1 and a six-digit QQ pass every check. Success shows a toast and replaces the form
        // with the list, where the new row reads as pending.
        chooseType(1);
        type("azplg_online_feedback_et_qq", "123456");
        type("azplg_online_feedback_et_problem_detail", "充值后没有到账");
        click("azplg_online_feedback_btn_submit");
        waitForToast("反馈成功");
        waitForPage(FeedbackListPage.class);
        ListView list = waitForFeedbackList();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(findText(row, "充值后没有到账"));
        assertNotNull(findText(row, "待处理"));
        // The form page must no longer be on the proxy's page stack after a successful submit.
        assertFalse(proxy().getPageStack().toString().contains("OnlineFeedbackPage"));
    }

    /** The form's checks run in the code's order; nothing is sent until all pass. */
    @Test
    public void feedbackFormChecksFieldsInOrder() {
        openFeedbackForm();
        // the stored phone of the account is filled in
        assertEquals("13800000000", ((TextView) view("azplg_online_feedback_et_tel")).getText().toString());
        submitExpecting("请选择问题类型");
        chooseType(0);
        submitExpecting("请输入您的QQ号");
        // A QQ of " 123 " fails the length check, while "12345" passes it.
        type("azplg_online_feedback_et_qq", " 123 ");
        submitExpecting("请输入正确位数的QQ号");
        type("azplg_online_feedback_et_qq", "12345");
        // A seven-digit number and an empty phone field are both rejected by the same phone check.
        type("azplg_online_feedback_et_tel", "1380000");
        submitExpecting("请输入正确的手机号");
        type("azplg_online_feedback_et_tel", "");
        submitExpecting("请输入正确的手机号");
        type("azplg_online_feedback_et_tel", "13900000000");
        submitExpecting("请输入问题描述");
        // Every failed check keeps the form open.
        assertTrue(top() instanceof OnlineFeedbackPage);
    }

    /** The list asks for the next page (20 a page) when its footer is shown. */
    @Test
    public void myFeedbackListLoadsTheNextPage() {
        logIn();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        // Posts 21 feedbacks straight through the protocol, each answering 200, named 问题1 to 问题21
        // so the newest, 问题21, heads the first page.
        for (int i = 1; i <= 21; i++) {
            assertEquals(200, new FeedBacksubmitProtocol(proxy(), "3", "13800000000", "12345", "问题" + i).request());
        }
        UserCenterInfoControl.openUctype(UserCenterInfoControl.AZ_SERVICE, (ActionBarPage) top());
        waitForView("azplg_feedback_center_btn_myfeedback");
        click("azplg_feedback_center_btn_myfeedback");
        final ListView list = waitForFeedbackList();
        final Adapter adapter = list.getAdapter();
        assertEquals(21, adapter.getCount()); // 20 rows and the "more" footer
        assertNotNull(findText(adapter.getView(0, null, list), "问题21"));
        // Building row 20, the footer, asks for page two. The wait is met when the count is 21
        // again, now 21 rows without the footer, with the oldest, 问题1, in the last row.
        adapter.getView(20, null, list);
        waitUntil("second page", new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 21 && findText(adapter.getView(20, null, list), "问题1") != null;
            }
        });
    }

    @Test
    public void chatOnAFeedbackThreadSendsTextAndPicture() throws Exception {
        openChat();
        final ListView chat = chatList();
        final Adapter rows = rows(chat);
        // The thread starts with one row, the description submitted in openChat.
        assertEquals(1, rows.getCount());
        assertNotNull(findText(rows.getView(0, null, chat), "登录不了"));

        // The text is sent trimmed, its row appears after the server answers, and the input is
        // cleared.
        type("azplg_chat_log_layout_et_message_content", "  还是不行  ");
        click("azplg_chat_log_layout_btn_send_message");
        waitUntil("text shown", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 2;
            }
        });
        assertNotNull(findText(rows.getView(1, null, chat), "还是不行"));
        assertEquals("", ((TextView) view("azplg_chat_log_layout_et_message_content")).getText().toString());

        // A sent picture becomes the third row.
        sendPictureFromGallery();
        waitForToast("发送成功");
        assertEquals(3, rows.getCount());

        // the thread on the server now holds the text and the picture
        top().finishPage();
        idle();
        waitForPage(FeedbackListPage.class);
        ListView list = waitForFeedbackList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForPage(OnlineChatPage.class);
        Adapter again = rows(chatList());
        assertEquals(3, again.getCount());
        ChatInfo pic = (ChatInfo) again.getItem(2);
        assertTrue(pic.getPicUrl().startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void chatWithoutThreadIdSaysTheParameterIsInvalid() {
        logIn();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        // An empty intent carries no thread id. The page toasts and closes, leaving the user
        // centre on top.
        proxy().startPage(OnlineChatPage.class, new Intent());
        idle();
        waitForToast("参数不合法");
        waitForPage(UserCenterPage.class);
    }

    @Test
    public void chatPictureOpensBigPicturePage() throws Exception {
        openChat();
        sendPictureFromGallery();
        waitForToast("发送成功");
        ListView chat = chatList();
        // Row 1 is the picture just sent. Its big-picture page first shows the local file as a
        // BitmapDrawable, and tapping the big picture closes that page.
        View row = rows(chat).getView(1, null, chat);
        row.findViewWithTag("azplg_chat_item_layout_iv_send_pic").performClick();
        waitForPage(ChatBigPicPage.class);
        final ImageView big = view("azplg_chat_big_pic_layout_iv_chat_big_pic");
        waitUntil("local picture shown", new Callable<Boolean>() {
            public Boolean call() {
                return big.getDrawable() instanceof BitmapDrawable;
            }
        });
        big.performClick();
        waitForPage(OnlineChatPage.class);

        // a picture from the server opens by its addresses
        top().finishPage();
        idle();
        // After reopening, row 1 comes from the server and is loaded by its address, so only the
        // presence of a drawable is checked.
        ListView list = waitForFeedbackList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForPage(OnlineChatPage.class);
        chat = chatList();
        rows(chat).getView(1, null, chat).findViewWithTag("azplg_chat_item_layout_iv_send_pic").performClick();
        waitForPage(ChatBigPicPage.class);
        final ImageView fromServer = view("azplg_chat_big_pic_layout_iv_chat_big_pic");
        waitUntil("server picture shown", new Callable<Boolean>() {
            public Boolean call() {
                return fromServer.getDrawable() != null;
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through the program's own login page (the host's first start). */
    private void logIn() {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        waitForHost("callbackSdk 0");
    }

    /** Logged in, the host reopens the plug-in on the user centre, which opens the service entry. */
    private void openServiceCentre() {
        // The service entry is reached from the user centre that the host opens with the
        // ANZHI_UCENTER token.
        logIn();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        UserCenterInfoControl.openUctype(UserCenterInfoControl.AZ_SERVICE, (ActionBarPage) top());
        waitForPage(FeedbackCenterPage.class);
        waitForView("azplg_feedback_center_list_com");
    }

    private void openFeedbackForm() {
        openServiceCentre();
        click("azplg_feedback_center_btn_feedback");
        waitForPage(OnlineFeedbackPage.class);
        waitForView("azplg_online_feedback_btn_submit");
    }

    /** Submits one feedback through the form, then opens its thread from my feedback list. */
    private void openChat() {
        // Type 0, a QQ and a description pass the form checks; the new thread is then row 0 of my
        // feedback list.
        openFeedbackForm();
        chooseType(0);
        type("azplg_online_feedback_et_qq", "123456");
        type("azplg_online_feedback_et_problem_detail", "登录不了");
        click("azplg_online_feedback_btn_submit");
        waitForPage(FeedbackListPage.class);
        ListView list = waitForFeedbackList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForPage(OnlineChatPage.class);
        // Waits until the chat ListView exists, so callers can read rows straight away.
        chatList();
    }

    /** Picks a picture from the gallery as the chat page asks the system to. */
    private void sendPictureFromGallery() throws Exception {
        click("azplg_chat_log_layout_iv_open_camera_gallery");
        click("azplg_chat_log_layout_iv_open_gallery");
        // The gallery button starts an ACTION_PICK activity for result from the host. The test
        // answers it by writing a 40x30 PNG to the cache dir and returning its file Uri with
        // RESULT_OK; idle() lets the chat page handle the result.
        Intent pick = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(host.get().getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(host.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private void chooseType(int position) {
        // The arrow opens the type list, and picking a position must close it again.
        click("azplg_online_feedback_account_arrow");
        ListView types = view("azplg_online_feedback_lv_typelist");
        assertEquals(View.VISIBLE, types.getVisibility());
        types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
        idle();
        assertEquals(View.GONE, types.getVisibility());
    }

    private void submitExpecting(String toast) {
        // Toasts are reset first, so the assertion sees only the toast from this click, not an
        // earlier one with the same text.
        ShadowToast.reset();
        click("azplg_online_feedback_btn_submit");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private ListView waitForFeedbackList() {
        waitUntil("my feedback list", new Callable<Boolean>() {
            public Boolean call() {
                // The page may be on top before its list is built, so both conditions are polled.
                return top() instanceof FeedbackListPage && top().getRootView().findViewById(FEEDBACK_LIST_ID) != null;
            }
        });
        return (ListView) top().getRootView().findViewById(FEEDBACK_LIST_ID);
    }

    private ListView chatList() {
        waitUntil("chat list", new Callable<Boolean>() {
            public Boolean call() {
                // find() returns the first ListView depth-first, which here is taken to be the
                // chat list.
                return top() instanceof OnlineChatPage && find(top().getRootView(), ListView.class) != null;
            }
        });
        return find(top().getRootView(), ListView.class);
    }

    /** The chat rows without the list's pull-to-refresh header. */
    private static Adapter rows(ListView chat) {
        // The adapter must be the header-wrapping kind, or the cast throws.
        return ((HeaderViewListAdapter) chat.getAdapter()).getWrappedAdapter();
    }

    private static String questionTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The title TextView is the first one found under the tagged title layout.
        TextView title = find(row.findViewWithTag("azplg_question_item_ll_question_title"), TextView.class);
        return title.getText().toString();
    }

    private TextView textView(String text) {
        TextView tv = findText(top().getRootView(), text);
        assertNotNull("no text " + text, tv);
        return tv;
    }

    private static View clickable(View v) {
        // Climbs the parents until one has a click listener. Such an ancestor must exist, as each
        // step casts the parent to View.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Depth-first search, the view itself before its children, for the first TextView whose
     * trimmed text equals text exactly. Returns null when none matches.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
