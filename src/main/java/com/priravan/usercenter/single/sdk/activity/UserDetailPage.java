/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, phone, QQ, birthday with
 * star sign, and a province/city address. Each resume first fills the views from the cached
 * UserInfo. A background request then fetches fresh details and posts them back through
 * sendMessage, so onHandleMessage is where the views and the cached record change. Edits go
 * through dialogs or child pages and are sent by updateParams or by multipart avatar uploads; on
 * success they come back as messages keyed by the same USERINFO_* or UPDATA_* codes. The avatar
 * flow chains camera or gallery, a crop step and size-limited compression before upload, and the
 * city picker needs a local database copied from a raw resource on resume.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.async.CommonTaskExecutor;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.widget.CityAdapter;
import com.priravan.common.widget.ProAdapter;
import com.priravan.common.widget.SDKdialog;
import com.priravan.usercenter.single.plugin.R;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.CityTable;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.GetUserDetailProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.JsonProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.UpdateUserInfoProtocol;
import com.priravan.usercenter.single.sdk.net.NewPostFile;
import com.priravan.usercenter.single.sdk.util.DatePickerUtil;
import com.priravan.usercenter.single.sdk.util.DrawableUtil;
import com.priravan.usercenter.single.sdk.util.FormDataManager;
import com.priravan.usercenter.single.sdk.util.SysUtils;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 用户详情：包括个人资料
 */
public class UserDetailPage extends ActionBarPage implements View.OnClickListener {

    /**
     * Adapters for the two lists of the address dialog. Both are replaced on each dialog opening
     * or province tap, and the item listeners mark the current selection through them.
     */
    private ProAdapter ProAdapter;
    private CityAdapter cityAdapter;
    /**
     * Top-level keys of the request JSON built in getChatPicJson.
     */
    private static final String SERVICETYPE = "serviceType";
    private static final String SERVICEID = "serviceId";
    private static final String PARAMS = "params";
    private static final String HEADER = "header";
    private static final String DEVICE = "device";
    private static final String REQDATA = "data";

    /**
     * Keys of the inner JSON built by getMsgJson, which getChatPicJson encrypts before sending.
     */
    public static final String DATA = "data";
    public static final String PID = "cPid";
    public static final String LOGIN_NAME = "cLoginName";
    public static final String UID = "cUid";
    private static final String SID = "cSid";
    public static final String APP_CHANNEL = "cAppchannel";

    /**
     * File name of the city database under the app's data directory; checkCityDBFile creates it
     * and CityTable reads provinces, cities and zones from it.
     */
    public static final String CITY_DB_NAME = "anChina_Province_city_zone";
    /**
     * These codes serve twice: as the field type passed to UpdateUserInfoProtocol and
     * UpdateNickPage, and as the message what that onHandleMessage switches on to refresh the
     * matching view. Value 4 is not used here, and the codes must stay distinct from
     * UPDATA_SUCCESS and UPDATA_HEARD.
     */
    public static final int USERINFO_NICK = 0;// 用户信息： 昵称
    public static final int USERINFO_SEX = 1;// 用户信息： 性别
    public static final int USERINFO_Addr = 2;// 用户信息： 地址
    public static final int USERINFO_Star_Birth = 3;// 用户信息： 星座 出生日期
    public static final int USERINFO_QQ = 5;// 用户信息： qq
    private LinearLayout llHeader, llNick, llsex, lltel, llQQ, llbir, llstar,
            llarea;
    private ImageView mImgHeader;
    private TextView mTxtNick, mTxtSex, mTxtTel, mTxtqq, mTxtBirthday,
            mTxtStar, mTxtAddr;
    private TextView mTvBir;
    private TextView mTvStar;
    private TextView mTvTel;
    public View contentView;
    /**
     * Dialogs are built lazily on first use and then reused; the address dialog also keeps its
     * inflated view in provinceView.
     */
    private SDKdialog sexDialog;
    private View provinceView;
    SDKdialog provinceucdialog, birthdayucdialog, cameraucdialog;
    /**
     * Last saved address with "|" replaced by "-", set in onHandleMessage and used with a leading
     * space as the address dialog title.
     */
    private String addProCity;
    /**
     * Upper bound on uploaded avatar bytes, 1024 * 50 = 51200; larger images are recompressed as
     * JPEG at falling quality.
     */
    private int HEAD_ICON_SIZE = 1024 * 50;
    /**
     * Message codes for a fresh UserInfo from the server and for a new avatar bitmap, both handled
     * in onHandleMessage.
     */
    private static final int UPDATA_SUCCESS = 10000;
    private static final int UPDATA_HEARD = 10001;

    private ListView ProlistView, CityListView;
    /**
     * Follows the server flag; once a birthday is saved it becomes false, so createBirthdayDialog
     * only shows a toast.
     */
    private boolean isCanModifyBrith;

    @Override
    public void onPageCreate(Intent bundle) {
        super.onPageCreate(bundle);
    }

    /**
     * Runs on every return to the page, so the profile is reread and refetched each time,
     * including after the camera, gallery and child pages come back.
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        init();

        // Makes sure the city database exists before the address dialog can be opened; the copy
        // happens only when the file is missing.
        checkCityDBFile();

    }

    /**
     * Fills the views from the locally cached UserInfo first so the page is not blank, then
     * fetches the server copy on a background thread. An exception from any step, for example a
     * null field reached by replace or split, is logged and the remaining steps are skipped.
     */
    private void init() {
        try {
            UserInfo info = DataControl
                    .getInstance(getApplicationContext())
                    .getUserInfo();
            // The avatar from the last UPDATA_HEARD is kept on the main activity proxy, so it
            // appears at once without waiting for the network.
            Bitmap bmp = getMainActivityProxy().getHeaderBmp();

            isCanModifyBrith = info.isCanModifyBrith();

            if (bmp != null) {
                mImgHeader.setImageBitmap(FormDataManager
                        .toRoundBitmap(bmp));
            }

            // Sex is stored as 1 or 2; any other value leaves the text as it was.
            if (info.getSex() == 1) {
                mTxtSex.setText("男");
            } else if (info.getSex() == 2) {
                mTxtSex.setText("女");
            }

            // Addresses are stored as "province|city"; the display uses a space instead of the
            // bar.
            mTxtAddr.setText(info.getAddress().replace("|", " "));
            mTxtBirthday.setText(info.getBirthday());
            mTxtStar.setText(info.getStar());

            // When the server gave no star sign but a "yyyy-MM-dd" birthday exists, the sign is
            // derived locally: "1990-03-25" calls obainConste("03", "25"), and since 25 is not
            // below DayOfMon[3] = 21 the result is starArr[3].
            if (TextUtil.isEmpty(info.getStar())
                    && !TextUtil.isEmpty(info.getBirthday())) {
                String[] birthday = info.getBirthday().split("-");
                if (birthday != null && birthday.length >= 3) {
                    String star = obainConste(birthday[1], birthday[2]);
                    mTxtStar.setText(star);
                }
            }

            mTxtqq.setText(info.getMsn());
            mTxtNick.setText(info.getNickname());
            // Numbers of at least 11 characters are masked and greyed, and the row loses its
            // clickable background: "12345678901" becomes "123" + "*****" + "901". Shorter or
            // empty numbers keep the item background so the user can bind one.
            if (!StringUtils.isEmpty(info.getTel())
                    && info.getTel().length() >= 11) {
                lltel.setBackgroundDrawable(null);
                StringBuilder sb = new StringBuilder();
                sb.append(info.getTel().substring(0, 3)).append("*****")
                        .append(info.getTel().substring(8));

                mTxtTel.setText(sb.toString());
                mTxtTel.setTextColor(0x66888888);
            } else {
                lltel.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
            }

            // A locked birthday greys the birthday and star rows and removes their item
            // backgrounds; a click still reaches createBirthdayDialog, which then only shows a
            // toast.
            if (!info.isCanModifyBrith()) {
                llbir.setBackgroundDrawable(null);
                llstar.setBackgroundDrawable(null);
                mTxtStar.setTextColor(0x66888888);
                mTxtBirthday.setTextColor(0x66888888);
            } else {
                llbir.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                llstar.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
            }

            // Network work runs on CommonTaskExecutor; results return through sendMessage so the
            // views are only touched in onHandleMessage.
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    GetUserDetailProtocol protocol = new GetUserDetailProtocol(
                            getMainActivityProxy());

                    int code = protocol.request();
                    // On 200 the server record is posted as UPDATA_SUCCESS; if getData returned
                    // null, the cached record supplies the avatar URL instead.
                    if (200 == code) {
                        UserInfo data = protocol.getData();
                        sendMessage(UPDATA_SUCCESS, data);

                        final UserInfo info = data != null ? data : DataControl.getInstance(
                                getApplicationContext()).getUserInfo();
                        // Both callbacks compare the delivered URL with info's image before using
                        // it, so a drawable for another URL is ignored; a usable bitmap is stored
                        // on info and posted as UPDATA_HEARD.
                        AsyncImageLoader.getInstance(getActivity()).loadDrawable(
                                info.getImage(), new AsyncImageLoader.ImageCallback() {

                                    @Override
                                    public void onLoadedFromBackground(
                                            Drawable drawable,
                                            String imageUrl) {

                                        if (imageUrl.equals(info.getImage())) {
                                            BitmapDrawable bd = (BitmapDrawable) drawable;
                                            if (bd != null) {
                                                Bitmap bmp = bd.getBitmap();
                                                if (bmp != null) {
                                                    info.setImageHeader(bmp);
                                                    sendMessage(UPDATA_HEARD,
                                                            bmp);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadedFromMemCache(
                                            Drawable drawable,
                                            String imageUrl) {
                                        if (imageUrl.equals(info.getImage())) {
                                            BitmapDrawable bd = (BitmapDrawable) drawable;
                                            if (bd != null) {
                                                Bitmap bmp = bd.getBitmap();
                                                if (bmp != null) {
                                                    info.setImageHeader(bmp);
                                                    sendMessage(UPDATA_HEARD,
                                                            bmp);
                                                }
                                            }
                                        }
                                    }
                                });
                    } else if (code != -1) {
                        // Any failure code other than -1 goes to login with the server's
                        // description; -1 is ignored.
                        login(protocol.getCodeDesc());
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public View getContentView() {
        // Views are looked up by tag rather than by id, so these tags must match the ones in the
        // azuc_user_detail layout.
        contentView = inflate(R.layout.azuc_user_detail);
        contentView.setBackgroundDrawable(getDrawable(R.drawable.bg1));
        llHeader = (LinearLayout) contentView
                .findViewWithTag("azplg_detail_ll_header");
        llNick = (LinearLayout) contentView
                .findViewWithTag("azplg_detail_ll_nick");
        llsex = (LinearLayout) contentView.findViewWithTag("azplg_detail_ll_sex");
        lltel = (LinearLayout) contentView.findViewWithTag("azplg_detail_ll_tel");
        llQQ = (LinearLayout) contentView.findViewWithTag("azplg_detail_ll_qq");
        llbir = (LinearLayout) contentView
                .findViewWithTag("azplg_detail_ll_birthday");
        llstar = (LinearLayout) contentView.findViewWithTag("azplg_detail_ll_star");
        llarea = (LinearLayout) contentView.findViewWithTag("azplg_detail_ll_area");

        // Every row uses this page as listener; onClick tells them apart by comparing view ids.
        llHeader.setOnClickListener(this);
        llNick.setOnClickListener(this);
        llsex.setOnClickListener(this);
        lltel.setOnClickListener(this);
        llbir.setOnClickListener(this);
        llstar.setOnClickListener(this);
        llarea.setOnClickListener(this);
        llQQ.setOnClickListener(this);

        // Phone, birthday and star rows get their backgrounds later, in init and onHandleMessage,
        // depending on whether they can be edited.
        llQQ.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
        llHeader.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
        llNick.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
        llsex.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
        llarea.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));

        mImgHeader = (ImageView) contentView
                .findViewWithTag("azplg_detail_img_header");
        mTxtNick = (TextView) contentView.findViewWithTag("azplg_detail_txt_nick");
        mTxtSex = (TextView) contentView.findViewWithTag("azplg_detail_txt_sex");
        mTxtTel = (TextView) contentView.findViewWithTag("azplg_detail_txt_tel");
        mTxtqq = (TextView) contentView.findViewWithTag("azplg_detail_txt_qq");

        mTxtBirthday = (TextView) contentView
                .findViewWithTag("azplg_detail_txt_birthday");
        mTxtStar = (TextView) contentView.findViewWithTag("azplg_detail_txt_star");
        mTxtAddr = (TextView) contentView.findViewWithTag("azplg_detail_txt_area");
        mTxtNick = (TextView) contentView.findViewWithTag("azplg_detail_txt_nick");


        // Initial colour from a colour state list; init and onHandleMessage later override it with
        // the plain grey 0x66888888 for locked fields.
        mTxtTel.setTextColor(getColorStateList(R.drawable.color_c6));
        mTxtBirthday.setTextColor(getColorStateList(R.drawable.color_c6));
        mTxtStar.setTextColor(getColorStateList(R.drawable.color_c6));


        mTvBir = (TextView) contentView
                .findViewWithTag("azplg_detail_tv_bir");
        mTvStar = (TextView) contentView
                .findViewWithTag("azplg_detail_tv_star");
        mTvTel = (TextView) contentView
                .findViewWithTag("azplg_detail_tv_tel");

        mTvTel.setTextColor(getColorStateList(R.drawable.color_c6));
        mTvBir.setTextColor(getColorStateList(R.drawable.color_c6));
        mTvStar.setTextColor(getColorStateList(R.drawable.color_c6));

        mImgHeader.setBackgroundDrawable(getDrawable(R.drawable.ic_head));

        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_head_ar")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_nick_ar")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_sex_ar")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_tel_ar")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_tel_qq")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_birthday")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_star_ar")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_tel_area")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));

        return contentView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Rows are matched by view id, so each row in the layout needs its own distinct id.
        if (v.getId() == llHeader.getId()) {// 当点击头像
            createCameraDialog();

        } else if (v.getId() == llNick.getId()) {// 当点击昵称
            Intent bundle = new Intent();
            // Nickname and QQ share UpdateNickPage: "qq_Nick" carries the field label, "Nick" the
            // current text, and KEY_TYPE the field code that comes back in the result and is
            // reposted as the message code in onPageResult.
            bundle.putExtra("qq_Nick", "昵称");
            bundle.putExtra("KEY_TYPE", USERINFO_NICK);
            bundle.putExtra("Nick", "" + mTxtNick.getText());
            startPageForResult(UpdateNickPage.class, bundle,
                    CODE_UPDATE_QQ_NICK);

        } else if (v.getId() == R.id.iv_close) {
            finishPage();

        } else if (v.getId() == llsex.getId()) {
            createSexDialog();

        } else if (v.getId() == llQQ.getId()) {
            Intent bundle = new Intent();
            bundle.putExtra("qq_Nick", "QQ");
            bundle.putExtra("KEY_TYPE", USERINFO_QQ);
            bundle.putExtra("Nick", "" + mTxtqq.getText());
            startPageForResult(UpdateNickPage.class, bundle,
                    CODE_UPDATE_QQ_NICK);
        } else if (v.getId() == llbir.getId()) {
            createBirthdayDialog();
        } else if (v.getId() == llstar.getId()) {
            createBirthdayDialog();
        } else if (v.getId() == llarea.getId()) {
            createProvinceDialog();
        } else if (v.getId() == lltel.getId()) {
            // A non-empty stored phone cannot be changed here; only an empty one opens BindWebPage
            // to bind a number. A null phone also takes the first branch, since "".equals(null) is
            // false.
            if (!"".equals(DataControl.getInstance(getApplicationContext()).getUserInfo().getTel())) {
                showToastSafe("请通过账号安全功能进行手机号修改");
            } else {
                Intent bundle = new Intent();
                bundle.putExtra(BindWebPage.EXTRA_DATA_NEXT, "tel");
                bundle.putExtra(BindWebPage.EXTRA_DATA_SOURCE, 3);
                startPage(BindWebPage.class, bundle);
            }
        }

    }

    /**
     * 提示框：拍照 或 选择一张
     */
    private void createCameraDialog() {
        // The dialog and its listeners are built once; later calls only show it again.
        if (cameraucdialog == null) {
            View v = inflate(R.layout.azuc_dialog_head);
            cameraucdialog = new SDKdialog(this, " 选择头像",
                    v, false);

            cameraucdialog.setCanceledOnTouchOutside(false);

            Button open_camera = (Button) v
                    .findViewWithTag("azplg_detail_btn_open_camera");
            Button open_pic = (Button) v
                    .findViewWithTag("azplg_detail_btn_open_pic");

            DrawableUtil.setBtn_Green(open_camera, this);
            DrawableUtil.setBtn_Blue(open_pic, this);

            open_camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The camera writes the full-size photo to the file from getHeaderBmpFile, and
                    // request code 3 in onPageResult reads the same path.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(getHeaderBmpFile()));
                    getActivity().startActivityForResult(intent, 3);
                    cameraucdialog.dismiss();
                }
            });

            open_pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Gallery pick uses request code 1, which onPageResult sends on to a crop
                    // step.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    getActivity().startActivityForResult(intent, 1);
                    cameraucdialog.dismiss();
                }
            });
        }
        cameraucdialog.show();
    }

    @Override
    public void onPageResult(int requestCode, int resultCode, Intent data) {
        super.onPageResult(requestCode, resultCode, data);
        LogUtils.e("detail onActivityResult requestCode = "
                + requestCode);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // picture
            if (data == null) {
                LogUtils.e("devuser ----->无效文件");
                showToastSafe("无效文件");
            } else {
                // System crop is used when some activity handles the crop action; otherwise
                // CorpBitmapPage gets the picked URI.
                Intent intent = new Intent("com.android.camera.action.CROP");
                if (SysUtils.isIntentAvailable(getApplicationContext(), intent)) {
                    initIntent(data.getData(), intent);
                    getActivity().startActivityForResult(intent, 2);
                } else {

                    Intent bundle = initBundle(data.getData());
                    LogUtils.e("图库 " + bundle.toString());
                    startPageForResult(CorpBitmapPage.class, bundle,
                            CODE_CORPHEAD);
                }
            }
        } else if (requestCode == 2) {
            // Code 2 is the system crop result; because initIntent sets return-data, the cropped
            // bitmap arrives as the "data" extra. resultCode is not checked, so only a null intent
            // or null extras skip the upload.
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // The rounded copy is what the view shows after a successful upload; the
                    // original bitmap is what gets compressed and sent.
                    final Bitmap bitmap = FormDataManager
                            .toRoundBitmap(photo);

                    showToastSafe("requestCode == 2");

                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    int size = bos.size();
                    LogUtils.e("bitmap size normal:"
                            + size);

                    // Starts with lossless PNG; if that exceeds 51200 bytes it retries JPEG at 90,
                    // 80 and so on down to 0, stopping at the first result within the limit. At
                    // most ten JPEG passes run, and the quality-0 result is kept even if still
                    // over the limit.
                    if (size > HEAD_ICON_SIZE) {
                        int option = 100;
                        while (size > HEAD_ICON_SIZE && option > 0) {
                            // Keeps option from going below zero; starting at 100 in steps of 10
                            // it lands on 0 exactly.
                            option = option - 10 < 0 ? 0 : option - 10;
                            bos.reset();
                            photo.compress(Bitmap.CompressFormat.JPEG, option, bos);
                            LogUtils.e("bitmap size compress:"
                                    + bos.toByteArray().length
                                    + ","
                                    + HEAD_ICON_SIZE);
                            size = bos.toByteArray().length;
                        }
                    }

                    // The upload runs on a background thread; the stream is not written again
                    // after this point, so the task reads the final compressed bytes.
                    CommonTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = getHeaderJson();
                            Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("reqJson", json);
                            params.put("phototype", "0");
                            // The same compressed bytes go under both part names.
                            files.put("header", bos);
                            files.put("headersrc", bos);

                            try {
                                // The callback is registered through a static setter just before
                                // the post; on 200 it posts UPDATA_HEARD with the rounded bitmap.
                                NewPostFile.setCallback(new NewPostFile.UploadCallback() {
                                    @Override
                                    public void uploadSuccess(int codeSC, String codeDesc) {
                                        if (codeSC == 200) {
                                            sendMessage(UPDATA_HEARD, bitmap);
                                        } else {
                                            showToastSafe("头像上传失败");
                                        }
                                    }
                                });
                                NewPostFile.post(params, files, UserDetailPage.this);
                            } catch (Exception e) {
                                LogUtils.e("", e);
                                showToastSafe("头像上传失败");
                            }

                        }
                    });
                }
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

            // Rebuilds a file URI for the photo written by the camera intent in
            // createCameraDialog; this branch always uses the in-app crop page.
            Uri uri = Uri.parse("file://" + getHeaderBmpFile().getAbsolutePath());

            Intent bundle = initBundle(uri);
            LogUtils.e("照相机 " + bundle.toString());
            startPageForResult(CorpBitmapPage.class, bundle, CODE_CORPHEAD);

        } else if (requestCode == CODE_CORPHEAD && resultCode == Activity.RESULT_OK) {
            Bundle bundle = null;
            if (data != null) {
                // CorpBitmapPage returns a Bundle under "data" whose "BITMAPPATH" entry
                // updateBitmap decodes.
                bundle = data.getBundleExtra("data");
                updateBitmap(bundle);
            }

        } else if (requestCode == CODE_UPDATE_QQ_NICK && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The child page echoes KEY_TYPE (USERINFO_NICK or USERINFO_QQ) with the new
                // value; reposting them lets onHandleMessage update the right text, and a missing
                // type defaults to USERINFO_NICK.
                int type = data.getIntExtra("KEY_TYPE", 0);
                String params = data.getStringExtra("KEY_PARAMS");
                sendMessage(type, params);
            }
        }
    }

    /**
     * Wraps the image URI under "URI", the key passed to CorpBitmapPage.
     */
    private Intent initBundle(Uri temp) {
        Intent bundle = new Intent();
        bundle.putExtra("URI", temp);
        return bundle;
    }

    /**
     * Asks for a square crop scaled to 180 x 180 and returned inline as a bitmap in the result
     * extras.
     */
    private void initIntent(Uri data, Intent mIntent) {
        mIntent.setDataAndType(data, "image/*");
        mIntent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        mIntent.putExtra("aspectX", 1);
        mIntent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        mIntent.putExtra("outputX", 180);
        mIntent.putExtra("outputY", 180);
        mIntent.putExtra("return-data", true);
    }

    /**
     * Uses a folder on external storage, created if absent, when an SD card is available;
     * otherwise a folder under the internal storage path, which is not created here. The file name
     * is fixed, so each new photo replaces the previous one.
     */
    private File getHeaderBmpFile() {
        File file = null;
        if (SystemUtils.isSDCardAvailable()) {
            file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/usercenter/image_cache");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            file = new File(
                    SysUtils.getInnerStorate(getApplicationContext())
                            + "/usercenter/image_cache");
        }

        File headFile = new File(file.getAbsolutePath(), "ucenter_head");
        return headFile;
    }

    /**
     * 省市区 dialog
     */
    private void createProvinceDialog() {
        // Holds the pending address as "province" or "province|city"; all listeners of this
        // opening share it and the OK button sends it.
        final StringBuilder strBuild = new StringBuilder();

        final CityTable table = new CityTable(getActivity());
        // Each row is {name, id}; the id is parsed to query that province's cities.
        final String[][] privinces = table.getAllProvince();// 获取所有省份的省份和它的id
        if (privinces != null) {
            String[] items = new String[privinces.length];
            for (int i = 0; i < privinces.length; i++) {

                // Display names are shortened: one exact name maps to a fixed short form, and any
                // other name longer than 4 characters keeps its first 2; a 3-character name stays
                // whole. The shortened name is also what gets saved.
                if (privinces[i][0].equals("内蒙古自治区")) {
                    privinces[i][0] = "内蒙古";
                } else {
                    privinces[i][0] = privinces[i][0].length() > 4 ? privinces[i][0].substring(0, 2) : privinces[i][0];
                }

                items[i] = privinces[i][0];
            }

            // The title shows the last saved address with "-" separators; it stays null until
            // onHandleMessage has set addProCity.
            String title = addProCity;
            if (addProCity != null) {
                title = " " + addProCity;
            }
            // The dialog is reused, but its lists, adapters and listeners below are rebuilt on
            // every opening.
            if (provinceucdialog == null) {

                provinceView = inflate(R.layout.azuc_province_city);
                provinceucdialog = new SDKdialog(this, title,
                        provinceView, false);
            } else {
                provinceucdialog.dg_title.setText(title);
            }

            provinceucdialog.setCanceledOnTouchOutside(false);

            final Button mButtonOk = (Button) provinceView
                    .findViewWithTag("azplg_province_city_btn_ok");
            DrawableUtil.setBtn_Blue(mButtonOk, this);
            DrawableUtil.setButtonStyle_3(mButtonOk);

            View bgView = provinceView.findViewWithTag("azplg_province_city_listbg_1");
            View bgView2 = provinceView.findViewWithTag("azplg_province_city_listbg_2");
            bgView.setBackgroundDrawable(getDrawable(R.drawable.bg_fuzzy));
            bgView2.setBackgroundDrawable(getDrawable(R.drawable.bg_fuzzyy));

            ProlistView = (ListView) provinceView.findViewWithTag("azplg_province_city_listView");
            CityListView = (ListView) provinceView
                    .findViewWithTag("azplg_province_city_subListView");
            // The second list stays hidden until a province is tapped.
            CityListView.setVisibility(View.INVISIBLE);

            ProAdapter = new ProAdapter(this, items);
            ProlistView.setAdapter(ProAdapter);

            // Seeds the pending value with the current address, so pressing OK before tapping a
            // province resends it. Setting the OK listener later also makes the button clickable,
            // so each opening starts with OK enabled.
            strBuild.append(mTxtAddr.getText().toString().replace(" ", "|"));

            ProlistView
                    .setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int position, long arg3) {
                            // A province tap discards any earlier choice and disables OK until a
                            // city or zone is tapped.
                            strBuild.setLength(0);
                            ProAdapter.setSelectedPosition(position);
                            ProAdapter.notifyDataSetInvalidated();

                            strBuild.append(privinces[position][0]);
                            int id = Integer.parseInt(privinces[position][1]);
                            // Length of the province prefix, used to cut the builder back before
                            // appending another city, so repeated taps give "province|lastCity"
                            // rather than a growing string.
                            final int prLength = privinces[position][0].length();
                            CityListView.setVisibility(View.VISIBLE);

                            final String[][] citys = table.getCity(id);// 通过选择的省份id，获取城市
                            mButtonOk.setClickable(false);
                            // With more than one city the second list shows cities; with exactly
                            // one it shows that city's zones instead, and the chosen zone is
                            // appended after the province.
                            if (citys != null && citys.length > 1)// 获取到多个城市
                            {
                                cityAdapter = new CityAdapter(UserDetailPage.this,
                                        citys, position);
                                CityListView.setAdapter(cityAdapter);
                                CityListView
                                        .setOnItemClickListener(new ListView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> arg0,
                                                    View arg1, int position,
                                                    long arg3) {
                                                cityAdapter.setSelectedPosition(position);
                                                cityAdapter
                                                        .notifyDataSetInvalidated();
                                                // Example: province "AB" gives prLength 2; tapping
                                                // city "C" then "D" yields "AB|C" and then "AB|D".
                                                strBuild.setLength(prLength);
                                                strBuild.append("|");
                                                strBuild.append(citys[position][0]);
                                                mButtonOk.setClickable(true);
                                            }
                                        });

                            } else if (citys != null && citys[0] != null
                                    && citys[0].length > 0) {
                                // 只有一个城市时直接列出其下的区县
                                final String[] zones = table.getZone(Integer
                                        .parseInt(citys[0][1]));
                                if (zones != null && zones.length > 0) {
                                    cityAdapter = new CityAdapter(UserDetailPage.this,
                                            zones, position);
                                    CityListView.setAdapter(cityAdapter);
                                    CityListView
                                            .setOnItemClickListener(new ListView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(
                                                        AdapterView<?> arg0,
                                                        View arg1, int position,
                                                        long arg3) {
                                                    cityAdapter.setSelectedPosition(position);
                                                    cityAdapter
                                                            .notifyDataSetInvalidated();
                                                    strBuild.setLength(prLength);
                                                    strBuild.append("|");
                                                    strBuild.append(zones[position]);
                                                    mButtonOk.setClickable(true);
                                                }
                                            });
                                } else {
                                    // With no zones the province alone can be saved, so OK is
                                    // enabled and the second list is hidden.
                                    mButtonOk.setClickable(true);
                                    mTxtAddr.getLayoutParams().width = 40;
                                    CityListView.setVisibility(View.INVISIBLE);
                                }
                            }

                        }
                    });

            // Sends the pending address as USERINFO_Addr; an empty builder leaves the dialog open.
            mButtonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(strBuild.toString())) {
                        updateParams(USERINFO_Addr, strBuild.toString());
                        provinceucdialog.dismiss();
                    }
                }
            });

            provinceucdialog.show();
        }
    }

    /**
     * 生日
     */
    private void createBirthdayDialog() {
        // When locked there is only a toast; when editable, a toast warns that saving locks the
        // field.
        if (!isCanModifyBrith) {
            showToastSafe("生日与星座不可修改，如需修改请联系客服");
        } else {
            showToastSafe("生日添加后不可修改，请认真填写");

            // Title text is the shown birthday or a fixed default, with a leading space; it is
            // only used when the dialog is first built.
            String Birthday = mTxtBirthday.getText().toString();
            if (!TextUtil.isEmpty(Birthday)) {
                Birthday = " " + Birthday;
            } else {
                Birthday = " 1970-01-01";
            }

            if (birthdayucdialog == null) {

                View v = inflate(R.layout.azuc_birthday_dialog);
                birthdayucdialog = new SDKdialog(this, Birthday, v, false);
                birthdayucdialog.setCanceledOnTouchOutside(false);
                Button Bd = (Button) v
                        .findViewWithTag("azplg_birth_btn_ok");

                DrawableUtil.setButtonStyle_3(Bd);
                DrawableUtil.setBtn_Blue(Bd, this);

                final DatePicker datePicker = (DatePicker) v
                        .findViewWithTag("azplg_birth_datepicker_dp");

                DatePickerUtil.resizePikcer(datePicker, this);

                // Defaults used when no birthday is shown; a "yyyy-MM-dd" text replaces them.
                int year = 2014;
                int mouth = 1;
                int day = 1;

                CharSequence birthday = mTxtBirthday.getText();
                if (birthday != null && !birthday.equals("")) {

                    String[] st = birthday.toString().split("-");
                    if (st != null && st.length >= 3) {
                        year = Integer.parseInt(st[0]);
                        mouth = Integer.parseInt(st[1]);
                        day = Integer.parseInt(st[2]);
                    }
                }

                // DatePicker months are 0-based, so March (3) becomes 2.
                mouth = mouth - 1;

                try {
                    // Initialised without a change listener; an exception from out-of-range values
                    // is caught so the dialog still opens.
                    datePicker.init(year, mouth, day, null);
                } catch (Exception e1) {
                    LogUtils.d("");
                }
                Bd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String monStr;
                        // Pads to two digits: getMonth 2 gives "03", getMonth 10 gives "11", day 5
                        // gives "05".
                        if (datePicker.getMonth() < 9) {
                            monStr = "0" + (datePicker.getMonth() + 1);
                        } else {
                            monStr = String.valueOf(datePicker.getMonth() + 1);
                        }

                        String dayStr;
                        if (datePicker.getDayOfMonth() < 10) {
                            dayStr = "0" + datePicker.getDayOfMonth();
                        } else {
                            dayStr = String.valueOf(datePicker.getDayOfMonth());
                        }

                        String star = obainConste(monStr, dayStr);

                        // Builds "yyyy-MM-dd|star", the format onHandleMessage splits for
                        // USERINFO_Star_Birth.
                        StringBuilder sb = new StringBuilder();
                        sb.append(datePicker.getYear()).append("-").append(monStr)
                                .append("-").append(dayStr).append("|").append(star);

                        updateParams(USERINFO_Star_Birth, sb.toString());
                        birthdayucdialog.dismiss();
                    }
                });
            }

            birthdayucdialog.show();
        }
    }



    /**
     * 根據月份、日期得到星座
     */
    private static String obainConste(String monStri, String dayStri) {
        String star = "";
        Pattern pattern = Pattern.compile("[0-9]*");
        if (pattern.matcher(monStri).matches() && pattern.matcher(dayStri).matches()) {

            String[] starArr = {"魔羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座",
                    "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};

            // Indexed by month number 1 to 12; index 0 is reached only by stepping back from
            // January.
            int[] DayOfMon = {22, 20, 19, 21, 20, 21, 22, 23, 23, 23, 24,
                    23, 22};

            int dayStr = Integer.parseInt(dayStri);
            int monStr = Integer.parseInt(monStri);

            if (dayStr < DayOfMon[monStr]) { // 日期在分界日之前，属于上一个星座
                monStr = monStr - 1;
            }

            // Month 0 with an early day gives index -1, which falls back to the first entry.
            if (monStr >= 0) {
                star = starArr[monStr];
            } else {
                star = starArr[0];
            }
        }
        return star;
    }

    /**
     * Each button sets the text at once, then sends "1" or "2"; on success updateParams reposts
     * the same code to onHandleMessage.
     */
    private void createSexDialog() {
        if (sexDialog == null) {
            View v = inflate(R.layout.azuc_dialog_sex);
            sexDialog = new SDKdialog(this, " 选择性别", v, false);

            sexDialog.setCanceledOnTouchOutside(false);

            Button man = (Button) v.findViewWithTag("azplg_sex_btn_man");
            Button woman = (Button) v.findViewWithTag("azplg_sex_btn_woman");

            DrawableUtil.setBtn_Green(man, this);
            DrawableUtil.setBtn_Blue(woman, this);

            man.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTxtSex.setText("男");
                    updateParams(USERINFO_SEX, "1");
                    sexDialog.cancel();
                    showAllClose();
                }
            });
            woman.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTxtSex.setText("女");
                    updateParams(USERINFO_SEX, "2");
                    sexDialog.cancel();
                    showAllClose();
                }
            });
        }
        sexDialog.show();
    }

    /**
     * Sends one field change in the background. On 200 the server message is shown and (type,
     * params) is posted so onHandleMessage updates the view. Otherwise an empty description gives
     * a generic failure toast, and a non-empty one is shown unless the code is -1; because the
     * empty check comes first, -1 with no description still shows the generic toast.
     */
    private void updateParams(final int type, final String params) {
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol(
                        getMainActivityProxy(), type, params);
                int code = protocol.request();
                if (code == 200) {
                    showToastSafe(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
                    sendMessage(type, params);

                } else if (TextUtils.isEmpty(protocol.getCodeDesc())) {
                    showToastSafe("个人资料修改失败", Toast.LENGTH_SHORT);
                } else if (code != -1) {
                    showToastSafe(protocol.getCodeDesc(), Toast.LENGTH_SHORT);
                }

            }
        });
    }

    @Override
    public String getTitle() {
        return "个人资料";
    }

    @Override
    public void onPageNewIntent(Intent data) {

    }

    @Override
    public void onHandleMessage(Message msg) {
        // Receives what background tasks post through sendMessage; what is a USERINFO_* field code
        // or an UPDATA_* code, and obj is the matching String, UserInfo or Bitmap.
        switch (msg.what) {
            case USERINFO_NICK:
                if (msg.obj != null) {
                    String nickName = (String) msg.obj;
                    mTxtNick.setText(nickName);
                }
                break;
            case USERINFO_SEX:
                if (msg.obj != null) {
                    String sex1 = (String) msg.obj;
                    // An empty value returns instead of breaking; nothing follows the switch, so
                    // the effect is the same.
                    if (TextUtils.isEmpty(sex1)) {
                        return;
                    }

                    if ("1".equals(sex1)) {
                        mTxtSex.setText("男");

                    } else if ("2".equals(sex1)) {
                        mTxtSex.setText("女");
                    }
                }
                break;
            case USERINFO_Addr:
                if (msg.obj != null) {
                    String addr = (String) msg.obj;
                    // Storage keeps "|"; the display uses spaces and addProCity uses "-" for the
                    // next dialog title.
                    mTxtAddr.setText(addr.toString().replace("|", " "));
                    addProCity = addr.toString().replace("|", "-");
                }
                break;
            case USERINFO_Star_Birth:
                if (msg.obj != null) {
                    String sb = (String) msg.obj;
                    // "|" is a regex metacharacter, so it is escaped for split. After a saved
                    // birthday the rows are greyed and editing is locked for this page.
                    String[] birthday_star = sb.split("\\|");
                    if (birthday_star != null && birthday_star.length >= 2) {
                        llbir.setBackgroundDrawable(null);
                        llstar.setBackgroundDrawable(null);
                        mTxtBirthday.setText(birthday_star[0]);
                        mTxtStar.setText(birthday_star[1]);

                        mTxtStar.setTextColor(0x66888888);
                        mTxtBirthday.setTextColor(0x66888888);

                        isCanModifyBrith = false;
                    }
                }
                break;
            case USERINFO_QQ:
                if (msg.obj != null) {
                    String qq = (String) msg.obj;
                    mTxtqq.setText(qq);
                }
                break;
            // Refreshes every field from the server record and writes it into DataControl, so the
            // next resume's init starts from this record before its own request returns.
            case UPDATA_SUCCESS:
                if (msg.obj != null) {
                    final UserInfo info = (UserInfo) msg.obj;


                    String sex = "";
                    if (info.getSex() == 1) {
                        sex = "男";
                    } else if (info.getSex() == 2) {
                        sex = "女";
                    }

                    // Unlocked rows get their item background and arrows back, since an earlier
                    // message may have cleared them.
                    isCanModifyBrith = info.isCanModifyBrith();
                    if (!info.isCanModifyBrith()) {
                        llbir.setBackgroundDrawable(null);
                        llstar.setBackgroundDrawable(null);
                        mTxtStar.setTextColor(0x66888888);
                        mTxtBirthday.setTextColor(0x66888888);
                    } else {
                        llbir.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                        llstar.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_birthday")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
                        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_star_ar")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
                    }

                    if (!StringUtils.isEmpty(info.getTel())
                            && info.getTel().length() >= 11) {
                        lltel.setBackgroundDrawable(null);
                        StringBuilder sb = new StringBuilder();
                        sb.append(info.getTel().substring(0, 3)).append("*****")
                                .append(info.getTel().substring(8));

                        mTxtTel.setText(sb.toString());
                        mTxtTel.setTextColor(0x66888888);
                    } else {
                        lltel.setBackgroundDrawable(getDrawable(R.drawable.bg_grid_item));
                        ((ImageView)contentView.findViewWithTag("azplg_detail_iv_tel_ar")).setImageDrawable(getDrawable(R.drawable.anzhi_arrow_right));
                    }

                    info.setBirthday(info.getBirthday());
                    info.setMsn(info.getMsn());
                    info.setNickname(info.getNickname());
                    info.setAddress(info.getAddress());
                    info.setStar(info.getStar());
                    info.setSex(info.getSex());
                    info.setEmail(info.getEmail());

                    DataControl.getInstance(getApplicationContext())
                            .setUserInfo(info);

                    addProCity = info.getAddress().replace("|", "-");

                    mTxtSex.setText(sex);
                    mTxtAddr.setText(info.getAddress().replace("|", " "));
                    mTxtBirthday.setText(info.getBirthday());
                    mTxtStar.setText(info.getStar());
                    mTxtqq.setText(info.getMsn());
                    mTxtNick.setText(info.getNickname());

                    // Same local star derivation as in init, used when the server sent no star
                    // sign.
                    if (TextUtil.isEmpty(info.getStar())
                            && !TextUtil.isEmpty(info.getBirthday())) {
                        String[] birthday = info.getBirthday().split("-");
                        if (birthday != null && birthday.length >= 3) {
                            String star = obainConste(birthday[1], birthday[2]);
                            mTxtStar.setText(star);
                        }
                    }

                }
                break;
            case UPDATA_HEARD:
                // The view shows a rounded copy, while the unrounded bitmap is kept on the proxy;
                // init rounds it again on resume.
                mImgHeader.setImageBitmap(FormDataManager.toRoundBitmap((Bitmap) msg.obj));
                getMainActivityProxy().setHeaderBmp((Bitmap) msg.obj);

                break;
            default:
                break;
        }

    }

    /**
     * 构造头像上传json
     */
    private String getHeaderJson() {
        // Builds {"head":{appkey, version, sign, time}, "body":{"msg":{sessiontoken, time},
        // "ext":{}}}; both time fields share one createTime value and the session token is the
        // cached sid. Errors are logged and whatever was built so far is returned.
        JSONObject json = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("appkey", getAppkey());
            header.put("version", "1.0");
            header.put("sign", "");
            String time = createTime();
            header.put("time", time);
            json.put("head", header);

            JSONObject body = new JSONObject();
            JSONObject msg = new JSONObject();
            msg.put("sessiontoken",
                    DataControl.getInstance(getApplicationContext())
                            .getUserInfo().getSid());
            msg.put("time", time);
            body.put("msg", msg);
            JSONObject ext = new JSONObject();
            body.put("ext", ext);

            json.put("body", body);

        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return json.toString();
    }

    private String createTime() {
        // The pattern ends in three "s" letters, so seconds are zero-padded to three digits and
        // the result is 4+2+2+2+2+3 = 15 characters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        return time;
    }

    /**
     * Copies the bundled city database out of a raw resource once; an existing file is neither
     * checked nor replaced.
     */
    public void checkCityDBFile() {
        // The app's own data directory, e.g. "/data/data/<package>/anChina_Province_city_zone".
        String dbPath = getActivity().getApplicationInfo().dataDir + "/" + CITY_DB_NAME;
        File file = new File(dbPath);
        // The copy only runs when the file is missing.
        if (file != null && !file.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {

                is = getRaw(R.raw.city_db);
                fos = new FileOutputStream(file);

                // Small fixed buffer; each write uses exactly the count just read, so the final
                // short read is not padded.
                byte[] temp = new byte[32];
                int len = 0;
                while ((len = is.read(temp)) != -1) {
                    fos.write(temp, 0, len);
                }
                fos.close();
                fos = null;
            } catch (Exception e) {
                // On failure the partial file is deleted, so the next resume retries the copy
                // rather than leaving a truncated database.
                LogUtils.e(e);
                FileUtils.closeQuietly(fos);
                fos = null;
                file.delete();
            } finally {
                FileUtils.closeQuietly(is);
                FileUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * Request codes for child pages; they must differ from 1, 2 and 3, used for the gallery, crop
     * and camera activities.
     */
    private int CODE_CORPHEAD = 4;
    private int CODE_UPDATE_QQ_NICK = 5;

    /**
     * Uploads the image saved by CorpBitmapPage: decodes the file, compresses it with the same
     * PNG-then-JPEG rule as the system crop path, and posts it as one "header" part with
     * getChatPicJson as request metadata. A null bundle does nothing; an unreadable path leaves
     * photo null, and the compress call then throws.
     */
    private void updateBitmap(Bundle bundle) {
        if (bundle != null) {
            // "BITMAPPATH" is the key under which the crop page returns the saved file path.
            String path = bundle.getString("BITMAPPATH");
            Bitmap photo = BitmapFactory.decodeFile(path);
            final Bitmap bitmap = FormDataManager.toRoundBitmap(photo);

            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
            int size = bos.size();
            LogUtils.e("bitmap size normal:" + size);

            if (size > HEAD_ICON_SIZE) {
                int option = 100;
                // Same loop as the system crop path: quality 90, 80 and so on down to 0, until the
                // size is at most HEAD_ICON_SIZE.
                while (size > HEAD_ICON_SIZE && option > 0) {
                    option = option - 10 < 0 ? 0 : option - 10;
                    bos.reset();
                    photo.compress(Bitmap.CompressFormat.JPEG, option, bos);
                    LogUtils.e("bitmap size compress:"
                            + bos.toByteArray().length + "," + HEAD_ICON_SIZE);
                    size = bos.toByteArray().length;
                }
            }

            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String json = getChatPicJson();
                    LogUtils.e("json = " + json);
                    Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reqJson", json);
                    params.put("phototype", "0");
                    params.put("name", "header");
                    files.put("header", bos);

                    try {

                        // On 200 the new avatar is shown through UPDATA_HEARD with a success
                        // toast; in both outcomes the close icon is made visible again.
                        NewPostFile.setCallback(new NewPostFile.UploadCallback() {
                            @Override
                            public void uploadSuccess(int codeSC, String codeDesc) {
                                if (codeSC == 200) {
                                    sendMessage(UPDATA_HEARD, bitmap);
                                    showToastSafe("头像上传成功");
                                } else {
                                    showToastSafe("头像上传失败");
                                }

                                mImgClose.setVisibility(View.VISIBLE);
                            }
                        });

                        NewPostFile.post(
                                params,
                                files,
                                UserDetailPage.this);
                    } catch (Exception e) {
                        LogUtils.e("", e);
                    }
                }
            });

        }
    }

    /**
     * Puts the service id and type in clear, the header and device JSON from JsonProtocol, and the
     * per-user fields from getMsgJson encrypted with the app secret under "data". Exceptions are
     * logged and the partial object is returned.
     */
    public String getChatPicJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(SERVICEID, "043");
            json.put(SERVICETYPE, 1);
            json.put(HEADER, JsonProtocol.payHeadJson(getMainActivityProxy()));

            json.put(DEVICE, JsonProtocol.getDeviceJson(getMainActivityProxy()));
            JSONObject reqData = getMsgJson();
            String data = SysUtils.getEncryptStr(
                    reqData.toString(),
                    getappSecret());
            json.put(REQDATA, data);
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return json.toString();
    }

    /**
     * Reads the session id, pid and login name from the cached UserInfo and the channel from
     * SysUtils. Exceptions are swallowed, so a failure returns only the keys added before it.
     */
    private JSONObject getMsgJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(SID, DataControl.getInstance(getApplicationContext())
                    .getUserInfo().getSid());
            json.put(APP_CHANNEL,
                    SysUtils.getc(getApplicationContext()));
            json.put(PID, DataControl.getInstance(getApplicationContext())
                    .getUserInfo().getPid());
            json.put(LOGIN_NAME,
                    DataControl.getInstance(getApplicationContext())
                            .getUserInfo().getLoginName());

            new JSONObject();
            LogUtils.v("reqData built");
        } catch (Exception e) {
        }
        return json;
    }

}
