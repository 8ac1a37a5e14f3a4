/*
 * A document for a port-number field. While the owner's text is empty or all digits, an insertion
 * must fit the length limit, is stripped to its digits, and is inserted only if those digits are
 * below 65535. The owner is then capped at 65534 and stepped down by one when it equals a
 * digit-only value in a compare field. Text that already holds non-digits is inserted unchanged.
 */
package com.fensalor.esb.config.center.common;

import com.fensalor.esb.base.util.lang.StringUtil;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.math.NumberUtils;

public class NumberLengthLimitedDmt extends PlainDocument {
    private static final long serialVersionUID = 4389289472241759305L;
    
    private int limit;
    private JTextField owner;
    private JTextField[] compares;
    
    public NumberLengthLimitedDmt(JTextField owner,
    		JTextField[] compares,int limit) {
    	this.owner = owner;
    	this.compares = compares;
        this.limit=limit;
    }

    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {
      if(null == str) return;
      // Filtering applies whenever the field's current text is empty or all digits.
      // Non-digit characters in the new text are removed below.
      if(StringUtil.isNullOrEmpty(owner.getText().trim()) || NumberUtils.isDigits(owner.getText().trim()))
      {
    	  // The limit counts the raw string before non-digits are removed, so pasting "a1b2" needs
    	  // room for four characters although only "12" is inserted.
    	  if(getLength() + str.length() <= limit) {
    		  
    		  //去掉非0～9插入元素
    		  char[] s = str.toCharArray();
    		  StringBuffer sBuff = new StringBuffer();
    		  for(int i=0;i<s.length;i++) {
    			  if((s[i])>='0' && (s[i])<='9') {
    			    sBuff.append(s[i]);
    			  }
    		  }
    		  
    		  // Only the inserted digits are compared with 65535, not the text they join; e.g.
    		  // typing 9 after 6553 passes here and gives 65539, which the next step caps to
    		  // 65534.
    		  if(sBuff.length() > 0 && Integer.valueOf(sBuff.toString()) < 65535) {
    			  //调用父类的方法插入
    			  super.insertString(offset, sBuff.toString(), attr); 
    		  }
    		  
    		  if(!StringUtil.isNullOrEmpty(owner.getText().trim()) &&
    		    		Integer.valueOf(owner.getText().trim()) >= 65535) { 
    			    owner.setText("65534");
    		  }
    		  
    		  // 端口不允许重复
    		  for(JTextField next : compares) {
    			  if(!StringUtil.isNullOrEmpty(owner.getText().trim()) &&
    			    !StringUtil.isNullOrEmpty(next.getText().trim()) &&
    			    NumberUtils.isDigits(next.getText().trim())) {
    				  // Fields are checked once each in array order, so an earlier field is not
    				  // rechecked after a decrement; e.g. owner 8080 with compares [8079, 8080]
    				  // skips the first, matches the second, and ends as 8079.
    				  if(owner.getText().trim().equals(next.getText().trim()))
    					  owner.setText(String.valueOf(Integer.valueOf(owner.getText().trim())-1));
    			  }
    		  }
              
          }
      } else super.insertString(offset, str, attr); 
    }
}
