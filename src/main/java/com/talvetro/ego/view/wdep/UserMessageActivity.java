/*
 * Shows the logged-in user's profile read-only and offers two actions. Edit opens UserEditActivity
 * with the displayed values in a "data" bundle. Change password shows a popup form. onResume
 * fetches the profile again and rebuilds the popup, so the screen reflects changes made in the
 * editor. A password change is sent as an update request with every other field empty. On success
 * it stores the new password in GlobalStatic.menu_orderPassword, which check() compares later
 * old-password input against.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.wdep.WdepUserData;
import com.talvetro.ego.util.wdep.WdepUserUtil;
import com.talvetro.ego.view.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserMessageActivity extends Activity {
    private TextView user_name;
    private TextView nick_name;
    private TextView mobile_phone;
    private TextView card;
    private TextView email_address;
    private Button change_pwd;
    private WdepUserUtil wdepUserUtil;
    private WdepUserData wdepUserData;
    private Button edit;
    private Button back;
    private View view;
    private EditText oldpwd,newpwd1,newpwd2;
    private String opwd,pwd1,pwd2,user_id;
    private PopupWindow popup;
    private LayoutInflater mLayoutInflater;
    private ViewFlipper viewFlipper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdep_user_message);
        user_name = (TextView) findViewById(R.id.user_name);
        nick_name = (TextView) findViewById(R.id.nick_name);
        mobile_phone = (TextView) findViewById(R.id.mobile_phone);
        card = (TextView) findViewById(R.id.card);
        email_address = (TextView) findViewById(R.id.email_address);
        edit = (Button) findViewById(R.id.edit);
        back = (Button) findViewById(R.id.back);
        change_pwd = (Button) findViewById(R.id.change_pwd);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UserMessageActivity.this.finish();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toEditUser();
            }
        });
        change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // popup is built in onResume, which always runs before the user can tap, so it
                // exists by the time this listener fires.
                popup.showAtLocation(change_pwd, Gravity.CENTER,0,0);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();

        // Each resume creates a new popup and form, so any half-typed password input from before
        // is dropped.
        initUserMessage();
        initPopWindow();
    }
    private void initUserMessage(){
        wdepUserUtil = new WdepUserUtil();
        try{
            System.out.println("TTTTTTTTTTTTTTTTTTT"+getUrl());
            wdepUserData= wdepUserUtil.getWdepUserData(getUrl());
        }catch(Exception e){
            Toast.makeText(this,"网络繁忙...",Toast.LENGTH_LONG).show();
        }
       // If the fetch fails, the text views keep whatever they last showed.
       if(wdepUserData!=null){
           user_name.setText(wdepUserData.getUser_name());
           nick_name.setText(wdepUserData.getNick_name());
           mobile_phone.setText(wdepUserData.getMobile_phone());
           card.setText(wdepUserData.getCard());
           email_address.setText(wdepUserData.getEmail_address());
       }
    }
    /**
     * The bundled values are a snapshot of the displayed text under the keys user_name, nick_name,
     * mobile_phone, card and email_address.
     */
    private void toEditUser(){
        Intent i = new Intent(this,UserEditActivity.class);
        Bundle b= new Bundle();
        b.putString("user_name",user_name.getText().toString());
        b.putString("nick_name",nick_name.getText().toString());
        b.putString("mobile_phone",mobile_phone.getText().toString());
        b.putString("card",card.getText().toString());
        b.putString("email_address",email_address.getText().toString());
        i.putExtra("data",b);
        startActivity(i);
    }

    /**
     * Always looks up by userId, unlike UserEditActivity, which switches on its static userType.
     */
    private String getUrl(){
        final StringBuffer url = new StringBuffer("");
        url.append("http://mobile.travelguide.example/searchUser.do?");
        url.append("userId="+GlobalStatic.menu_orderUserId);
        return url.toString();
    }

    /**
     * Wraps the password form in a single-child ViewFlipper with fade in and out, inside a
     * full-size PopupWindow. setFocusable lets the form's EditTexts take keyboard input.
     */
    public void initPopWindow(){
        /* 中间页面 */
        viewFlipper = new ViewFlipper(this);
        final Animation left = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        final Animation LLout = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        viewFlipper.setInAnimation(left);// 添加动画
        viewFlipper.setOutAnimation(LLout);

        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(this);
        }
        view = mLayoutInflater.inflate(R.layout.wdep_updatepwd,null);
        oldpwd = (EditText) view.findViewById(R.id.oldpwd);
        newpwd1 = (EditText) view.findViewById(R.id.newpwd1);
        newpwd2 = (EditText) view.findViewById(R.id.newpwd2);
        final Button update_pwd = (Button) view.findViewById(R.id.update_pwd);
        final Button cancel_update_pwd = (Button) view.findViewById(R.id.cancel_update_pwd);

        update_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               // The values go into fields because getPwdUrl reads pwd1 directly.
               opwd= oldpwd.getText().toString();
               pwd1 = newpwd1.getText().toString();
               pwd2 = newpwd2.getText().toString();

                if(check(opwd,pwd1,pwd2)){

                    if(wdepUserUtil==null){
                        wdepUserUtil = new WdepUserUtil();
                    }
                    try{
                        if(wdepUserUtil.isUpdateSuccess(getPwdUrl())){
                            Toast.makeText(UserMessageActivity.this,"修改密码成功",Toast.LENGTH_LONG).show();
                            // Storing the new password locally keeps later old-password checks
                            // here and in UserEditActivity in step with the server.
                            GlobalStatic.menu_orderPassword = pwd1;
                            oldpwd.setText("");
                            newpwd1.setText("");
                            newpwd2.setText("");
                            if(popup!=null){
                                popup.dismiss();
                            }
                        }else{
                            Toast.makeText(UserMessageActivity.this,"网络繁忙",Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(UserMessageActivity.this,"网络繁忙",Toast.LENGTH_LONG).show();
                    }


                }
            }
        });
        cancel_update_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(popup!=null){
                    popup.dismiss();
                }
            }
        });
        viewFlipper.addView(view);
        popup = new PopupWindow(viewFlipper, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        popup.setFocusable(true);
    }
    /**
     * The old password must equal the stored one. The new one must be 6 to 10 word characters and
     * match the confirmation. "abc12" (5 characters) is rejected and "abc123" is accepted. An
     * empty new password returns false with an empty-text toast.
     */
    public boolean check(String opwd,String pwd1,String pwd2){
        boolean flag=false;
        if(!GlobalStatic.menu_orderPassword.equals(opwd)){
            Toast.makeText(this,"输入的旧密码不符",Toast.LENGTH_LONG).show();
        }else if(pwd1!=null&&!"".equals(pwd1)){
            String str= "\\w{6,10}";
            Pattern pm = Pattern.compile(str);
            Matcher m1 = pm.matcher(pwd1);
            if(!m1.matches()){
                Toast.makeText(this,"密码长度大于6位",Toast.LENGTH_LONG).show();
            }else if(!pwd1.equals(pwd2)){
                Toast.makeText(this,"两次输入密码不一致,大小写敏感",Toast.LENGTH_LONG).show();
            }else{
                flag=true;

            }
        }else{
            Toast.makeText(this,"",Toast.LENGTH_LONG).show();
        }
        return flag;
    }


    /**
     * pwd1 is appended without URL encoding. check() limits it to \w, which in Java means ASCII
     * letters, digits and underscore, none of which need escaping. All other profile parameters
     * are sent empty.
     */
    private String getPwdUrl(){
        StringBuffer url = new StringBuffer("");
        url.append("http://mobile.travelguide.example/updateUser.do?");
        url.append("userId="+GlobalStatic.menu_orderUserId);
        url.append("&userName=");
        url.append("&password="+pwd1);
        url.append("&emailAddress=");
        url.append("&nickname=");
        url.append("&mobilePhone=");
        url.append("&card=");
        return url.toString();
    }


}
