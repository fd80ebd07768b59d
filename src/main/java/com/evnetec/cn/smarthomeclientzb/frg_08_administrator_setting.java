/*
 * Collects the administrator password during setup. onCreateView inflates the form, wires a
 * checkbox that toggles whether the password is shown, and places a back/next bar in its own
 * frame. Clicks from both arrive in OnViewClick. Back opens the security level screen. Next runs
 * CekValid, stores the password in clsGlobal.Password with clsGlobal.UserId set to "ADMIN", then
 * opens the cloud region screen.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

public class frg_08_administrator_setting extends clsMyFragment {

    /**
     * Password field, read by CekValid and the Next branch, so it can only be used after
     * onCreateView has run.
     */
    EditText etPassword;
    EditText etConfirmPsw;
    frg_navigator_back_next frgBackNext;


    public frg_08_administrator_setting() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View Parent = clsGlobal.Inflate(R.layout.frg_08_administrator_setting, container, false);

        etPassword = Parent.findViewById(R.id.administrator_setting_et_password);

        CheckBox chk = Parent.findViewById(R.id.administrator_setting_chk_password);
        chk.setOnClickListener(onClick);

        frgBackNext = new frg_navigator_back_next();
        // The bar's labels go into bunArgs before ChangeFragment shows it; its clicks reach
        // OnViewClick through onClick.
        frgBackNext.InitButton(null, onClick);
        frgBackNext.bunArgs.putString("BackText", clsGlobal.Kamus("Security"));
        frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("Settings Room"));
        clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

        return Parent;
    }


    @Override
    public void OnViewClick(View v) {
        switch (v.getId())
        {
            case R.id.administrator_setting_chk_password:
            {
                // Checked shows the password as plain text; unchecked masks it again.
                if (((CheckBox)v).isChecked())
                {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else
                {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            }
            case R.id.navigator_back_next_imgb_back:
            {
                clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_07_security_level_setting(), 2);
                break;
            }
            case R.id.navigator_back_next_imgb_next:
            {
                // The globals are written only after validation passes, so a rejected password
                // leaves their previous values in place.
                if (CekValid() == true) {
                    clsGlobal.Password = etPassword.getText().toString();
                    clsGlobal.UserId = "ADMIN";

                    clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_08a_select_server_cloud_region());
                }

                break;
            }
        }
    }




    /**
     * Returns true only when the password is non-empty, at most 18 characters long and accepted by
     * the complexity check. Each failure shows a toast, opens the keyboard on the field and
     * returns false. For example, a 19-character password fails the length check before the
     * complexity check runs.
     */
    boolean CekValid()
    {
        // Validasi Password
        if (etPassword.getText()!=null && !etPassword.getText().toString().equals("")) {
            // Check max char
            if (etPassword.getText().toString().length() > 18)
            {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050") ,  18  ));

                clsGlobal.ShowKeyboard(etPassword);

                return false;
            }

            // Insert check char validation
            Character secLevel = clsGlobal.getSecurityLevel().charAt(0);
            // The complexity rule is picked by the first character of the security level string. A
            // result of "Z" means accepted; any other code is looked up as a change-password error
            // text.
            String errVal = clsGlobal.CheckPasswordComplexity(secLevel,
                        etPassword.getText().toString()).toString();
            if (!errVal.equals("Z")){
                clsGlobal.Toast(clsDescription.Get(errVal, clsDescription.DType.Error_ChangePassword));

                clsGlobal.ShowKeyboard(etPassword);

                return false;
            }
        }
        else
        {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));

            clsGlobal.ShowKeyboard(etPassword);

            return false;
        }

        return true;
    }



    @Override
    public void OnActionBarBack() {
        GoBack();
    }


    void GoBack()
    {
    }

}
