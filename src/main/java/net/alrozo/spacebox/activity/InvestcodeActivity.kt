/*
 * Shows the "invest_code" extra in an editable field and, on submit, sends the edited text back to
 * the caller.
 */
package net.alrozo.spacebox.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_investcode.*

import net.alrozo.spacebox.BaseActivity

class InvestcodeActivity : BaseActivity(),View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_investcode)
        this.btn_submit.setOnClickListener(this)
        titleBar.setTitleText("邀请码")
        this.et_investCode.setText(intent.getStringExtra("invest_code"))
    }

    override fun onClick(v: View?) {
        when(v){
            this.btn_submit->{
                var returnData = Intent()
                returnData.putExtra("invest_code",this.et_investCode.text.toString())
                // Returns the text, which may be empty, under the same key with result code 101,
                // then closes.
                setResult(101,returnData)
                finish()
            }
        }
    }
}
