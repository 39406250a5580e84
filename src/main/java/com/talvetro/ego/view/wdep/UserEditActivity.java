/*
 * Edits the logged-in user's profile. onCreate fetches the profile first and closes at once if
 * nothing was fetched. An empty card activation date gives the editable form; otherwise a
 * read-only card holder view is shown. On update, check() validates the inputs, getEditUrl()
 * builds a query from the encoded field values, and WdepUserUtil.isUpdateSuccess sends it. A
 * successful change that includes a new password also updates GlobalStatic.menu_orderPassword,
 * which check() compares the old password against. The static userType picks the lookup parameter,
 * and the static wdepUserData is shared across instances.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.wdep.WdepUserData;
import com.talvetro.ego.util.wdep.WdepUserUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.route.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserEditActivity extends Activity {
    //=========================普通=====================
    private TextView user_name;
    private EditText old_password;
    private EditText new_password;
    private EditText confirm_password;
    private EditText mobile_phone;
    private EditText email_address;
    private Button cancel;
    private Button update;
    private WdepUserUtil wdepUserUtil;
    private CommonDialog comDialog;
    //====================车主===========================
    private TextView kh;
    private TextView begin_date;
    private TextView active_date;
    private TextView expire_date;
    private TextView count;
    private TextView cmobile_phone;
    private TextView cemail_address;

    private Bundle data;
    /**
     * Picks the lookup parameter in getUserDataUrl. Any value other than 1 or 2 yields an empty
     * URL.
     */
    public static int userType=1;
    /**
     * Static, so a failed fetch leaves whatever an earlier instance stored here. In that case the
     * null check in onCreate passes on that older profile.
     */
    public static WdepUserData wdepUserData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 资料中心直接打开时还没有取过用户资料：先从服务器取，再按是否卡主选布局
        try{
            wdepUserData = new WdepUserUtil().getWdepUserData(getUserDataUrl());
        }catch(Exception e){
            Toast.makeText(this,"网络繁忙...",Toast.LENGTH_LONG).show();
        }
        // Closes before any layout is set when no profile is available.
        if(wdepUserData==null){
            finish();
            return;
        }
        // A null or empty card activation date marks an ordinary user. Any other value selects the
        // card holder layout.
        if(wdepUserData.getCard_active_date()==null||wdepUserData.getCard_active_date().equals("")){
            setContentView(R.layout.wdep_user_edit);
            initCommonUser();
        }else{
            setContentView(R.layout.wdep_user_edit2);
            initCarUser();
        }

    }
    public void initCommonUser(){
        data = this.getIntent().getBundleExtra("data");
        user_name = (TextView) findViewById(R.id.user_name);
        old_password = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        mobile_phone = (EditText) findViewById(R.id.mobile_phone);
        email_address = (EditText) findViewById(R.id.email_address);
        cancel = (Button) findViewById(R.id.cancel);
        update = (Button) findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed on every path: after success, after failure, and in the
                // catch when it exists.
                if(check()){
                    if(wdepUserUtil==null){
                        wdepUserUtil = new WdepUserUtil();
                    }
                    try{
                        comDialog   = new CommonDialog(UserEditActivity.this);
                        comDialog.show("更新中....");
                        if(wdepUserUtil.isUpdateSuccess(getEditUrl())){
                            comDialog.miss();
                            Toast.makeText(UserEditActivity.this,"更新成功",Toast.LENGTH_LONG).show();
                            // An empty new password means only the profile fields changed, so the
                            // stored password stays as it is.
                            if(new_password==null||new_password.getText().toString().equals("")){

                            }else{
                                //更新成功之后更新本地密码
                                GlobalStatic.menu_orderPassword = new_password.getText().toString();
                            }
                            Thread.sleep(500);
                            UserEditActivity.this.finish();
                        }else{
                            comDialog.miss();
                            Toast.makeText(UserEditActivity.this,"网络繁忙,更新失败",Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        if(comDialog!=null){
                            comDialog.miss();
                        }
                        Toast.makeText(UserEditActivity.this,"网络繁忙,更新失败",Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UserEditActivity.this.finish();
            }
        });

        // Fetches the profile again and fills the editable fields, so the form starts with the
        // server's current values.
        initUserMessage();
    }
    /**
     * Read-only display filled from the profile fetched in onCreate. There are no buttons or
     * validation on this layout.
     */
    public void initCarUser(){
        kh = (TextView) findViewById(R.id.kh);
        begin_date = (TextView) findViewById(R.id.begin_date);
        active_date = (TextView) findViewById(R.id.active_date);
        expire_date = (TextView) findViewById(R.id.expire_date);
        count = (TextView) findViewById(R.id.count);
        cmobile_phone = (TextView) findViewById(R.id.mobile_phone);
        cemail_address = (TextView) findViewById(R.id.email_address);
        begin_date.setText(wdepUserData.getCard_begin_date());
        active_date.setText(wdepUserData.getCard_active_date());
        expire_date.setText(wdepUserData.getCard_expire_date());
        kh.setText(wdepUserData.getUser_name());
        cmobile_phone.setText(wdepUserData.getMobile_phone());
        count.setText(wdepUserData.getCount());
        cemail_address.setText(wdepUserData.getEmail_address());

    }
    /**
     * Each user-typed value is URL-encoded as UTF-8 and the userId is appended as is. Nickname and
     * card are always sent empty. An empty new password field gives an empty password parameter.
     */
    private String getEditUrl() throws UnsupportedEncodingException{
        StringBuffer url = new StringBuffer("");
        url.append("http://mobile.travelguide.example/updateUser.do?");
        url.append("userId="+GlobalStatic.menu_orderUserId);
        url.append("&userName="+URLEncoder.encode(user_name.getText().toString(), "UTF-8"));
        url.append("&password="+URLEncoder.encode(new_password.getText().toString(), "UTF-8"));
        url.append("&emailAddress="+URLEncoder.encode(email_address.getText().toString(), "UTF-8"));
        url.append("&nickname=");
        url.append("&mobilePhone="+URLEncoder.encode(mobile_phone.getText().toString(), "UTF-8"));
        url.append("&card=");
        return url.toString();
    }
    /**
     * The first failing rule wins and returns false. Any old or new password must come with a
     * correct old password. An old password needs a new one. A new password must be 4 to 8 word
     * characters and match the confirmation. After that the email is checked, then the mobile
     * number. If both fields are empty, the password checks are skipped and only the contact
     * fields are validated.
     */
    public boolean check(){

        boolean flag=false;
        String opwd= old_password.getText().toString();
        String newpwd = new_password.getText().toString();
        String cfm_pwd = confirm_password.getText().toString();

        // For example, old "" with new "abcd" still fails here unless the stored password is
        // empty, because the old value must equal GlobalStatic.menu_orderPassword.
        if((opwd!=null&&!"".equals(opwd)||newpwd!=null&&!"".equals(newpwd))&&!GlobalStatic.menu_orderPassword.equals(opwd)){
            Toast.makeText(this,"输入的原密码不符",Toast.LENGTH_LONG).show();
        }else if(opwd!=null&&!"".equals(opwd)&&(newpwd==null||"".equals(newpwd))){
            Toast.makeText(this,"输入的新密码不能为空",Toast.LENGTH_LONG).show();
        }else{
            String str= "\\w{4,8}";
            Pattern pm = Pattern.compile(str);
            Matcher m1 = pm.matcher(newpwd);
            if(newpwd!=null&&!"".equals(newpwd)){
                if(!m1.matches()){
                    Toast.makeText(this,"密码长度应在4~8位",Toast.LENGTH_LONG).show();
                    return flag;
                }else if(!newpwd.equals(cfm_pwd)){
                    Toast.makeText(this,"两次输入密码不一致,大小写敏感",Toast.LENGTH_LONG).show();
                    return flag;
                }
            }
            String mobiles = mobile_phone.getText().toString();
            // Accepts 11 digits: 13 followed by any digit, 15 followed by a digit other than 4, or
            // 18 followed by 0 or 5 to 9, then 8 more digits. "13812345678" passes and
            // "15412345678" fails.
            Pattern sj = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
            Matcher yx = sj.matcher(mobiles);
            String email = email_address.getText().toString();
            // The domain must end with a 2 or 3 letter suffix, optionally followed by one more 2
            // letter suffix, such as ".com" or ".com.cn".
            String regex = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
            Pattern pe = Pattern.compile(regex);
            Matcher m2 = pe.matcher(email);
            // Only one field gets an error at a time, with email checked before mobile. The error
            // is shown on the field, not in a toast.
            if(!m2.matches()){
                email_address.setError("邮箱格式输入有误");
            }else if(!yx.matches()){
                mobile_phone.setError("手机格式输入有误");
            }else{
                flag=true;

            }
        }
        return flag;
    }
    /**
     * If the fetch throws, the fields are filled from the previously held profile, if any.
     */
    private void initUserMessage(){
        wdepUserUtil = new WdepUserUtil();
        try{
            wdepUserData= wdepUserUtil.getWdepUserData(getUserDataUrl());
        }catch(Exception e){
            Toast.makeText(this,"网络繁忙...",Toast.LENGTH_LONG).show();
        }
        if(wdepUserData!=null){
            user_name.setText(wdepUserData.getUser_name());
            mobile_phone.setText(wdepUserData.getMobile_phone());
            email_address.setText(wdepUserData.getEmail_address());
        }
    }
    //userType为2时按user_name查询，为1时按userId查询
    private String getUserDataUrl(){
        // Both lookups send GlobalStatic.menu_orderUserId as the value; only the parameter name
        // differs.
        String url = "";
        if(userType==2){
            url = "http://mobile.travelguide.example/searchUser.do?user_name="+GlobalStatic.menu_orderUserId;
        }else if(userType==1){
            url = "http://mobile.travelguide.example/searchUser.do?userId="+GlobalStatic.menu_orderUserId;
        }
        return url;
    }
}
