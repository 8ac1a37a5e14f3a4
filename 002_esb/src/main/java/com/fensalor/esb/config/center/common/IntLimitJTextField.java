/*
 * A text field whose document accepts an insertion only when the inserted string by itself parses
 * as an int; otherwise nothing is inserted and the system beeps.
 */
package com.fensalor.esb.config.center.common;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class IntLimitJTextField extends JTextField {
    private static final long serialVersionUID = 2314143262447023441L;


    
   protected Document createDefaultModel() {  
        return new IntegerDocumentDocument();  
    }  
      
    static class IntegerDocumentDocument extends PlainDocument {  
        private static final long serialVersionUID = 4848408901744885009L;

    	public IntegerDocumentDocument() {  
            super();  
        }  
          
        public void insertString(int offs, String str, AttributeSet a)   
        throws BadLocationException {  
            if (str == null) {  
                return;  
            }  
            try{  
	            // Each insertion is checked alone, not the resulting text, so a typed "-" or an
	            // empty string is refused while a pasted "-5" is accepted, and the field's total
	            // value is never range-checked.
	            Integer.parseInt(str);
	            super.insertString(offs, str, a);  
            
            }catch(Exception e){
            	Toolkit.getDefaultToolkit().beep();
            }
        }  
    }  
  
  
}
