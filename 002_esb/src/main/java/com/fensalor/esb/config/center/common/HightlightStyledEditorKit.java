/*
 * Swing editor kit that paints plain text with a colour per character. For each painted run, a
 * view finds keywords case-insensitively and colours only the first occurrence of each. It then
 * finds delimited spans described by HightLightModel and records a colour per character offset in
 * a map. Finally it draws the run one character at a time, in black unless the map gives another
 * colour. Span colours are recorded after keyword colours, so they win where both cover the same
 * offset.
 */
package com.fensalor.esb.config.center.common;

import com.fensalor.esb.config.center.ds.HightLightModel;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class HightlightStyledEditorKit extends StyledEditorKit {

  private static final long serialVersionUID = 6983602047675764639L;

  /**
   * Parallel to keysColorList: the keyword at index i is painted with the colour at index i, so
   * the colour list must be at least as long.
   */
  private List<char[]> keysList = null;
  
  private List<Color> keysColorList = null;
  
  //将另一种配色作为附加项
  private Set<HightLightModel> additionColorSet = null;

  public HightlightStyledEditorKit(List<char[]> keysList, List<Color> keysColorList) {
    this(keysList,keysColorList,null);
  }
  public HightlightStyledEditorKit(List<char[]> keysList, List<Color> keysColorList, Set<HightLightModel> additionColorSet) {
    this.keysList = keysList;
    this.keysColorList = keysColorList;
    this.additionColorSet = additionColorSet;
  }

  public ViewFactory getViewFactory() {
    return new MyViewFactory();
  }

  class MyViewFactory implements ViewFactory {
    public View create(Element elem) {
      return new MyView(elem);
    }
  }

  class MyView extends PlainView {
    
    //需要highlight的字符位置及其颜色
    private final Map<Integer ,Color> placeholderMap = new HashMap<Integer ,Color>();
    
    public MyView(Element elem) {
      super(elem);
    }
    
    
    protected int drawUnselectedText(Graphics g, 
        int x, int y, 
        int p0, int p1)
      throws BadLocationException {
      placeholderMap.clear();
      Document doc = getDocument();
      Segment seg = new Segment();
      // The Segment may point into the document's own buffer, so its chars are copied into a
      // separate array.
      doc.getText(p0, p1- p0, seg);
      char[] txtCharArray = new char[seg.count];
      System.arraycopy(seg.array, seg.offset, txtCharArray, 0, seg.count);
      int _index;
      for(int i=0;i<keysList.size();i++){
        //获取关键词的索引值
        _index = indexOf(txtCharArray, 0, seg.count,keysList.get(i),0,keysList.get(i).length,0);
        if(_index != -1){
          for(int k=0;k< keysList.get(i).length;k++){
            placeholderMap.put(_index+k, keysColorList.get(i));
          }
        }
      }
      
      additionHightlight(txtCharArray, seg);
      

      Segment temp = new Segment();
      int ret = 0;
      // Each character is drawn separately so it can have its own colour. ret carries the x
      // position from one draw to the next, starting at x.
      for(int i=0;i<seg.count;i++){
        if (ret == 0) {
          ret = x;
        }
        temp.array = new char[]{txtCharArray[i]};
        temp.offset = 0;
        temp.count = 1;
        if(placeholderMap.get(i) == null){
          g.setColor(Color.black);
        }else{
          g.setColor(placeholderMap.get(i));
        }
        // Passing p0 + i gives the document offset, which tab expansion needs.
        ret = Utilities.drawTabbedText(temp, ret, y, g, this, p0 + i);
      }
      
      return ret;
    }
    
    private boolean isCharArrayEqual(char[] srcArray,char[] dstArray){
      if (srcArray == dstArray)
        return true;
      if (srcArray == null || dstArray == null)
        return false;

      if (srcArray.length != dstArray.length)
        return false;

      for (int i = 0; i < srcArray.length; i++){
        if (srcArray[i] != dstArray[i]){
          return false;
        }
      }
      
      return true;
    }
    
    /**
     * A span is the placeholder, then getContentLen characters, then the placeholder again. For
     * example, with "##" and length 3 in "a##123##", the match is at 1 and the closing "##" is
     * found at 1+2+3=6. Offsets 1–2 and 6–7 are painted white and 3–5 in the model's colour. Only
     * the first occurrence of each placeholder is tried.
     */
    private void additionHightlight(char[] txtCharArray,Segment seg){
      
      if(additionColorSet == null || additionColorSet.isEmpty()){
        return;
      }
      
      Iterator<HightLightModel> iterator = additionColorSet.iterator();
      while(iterator.hasNext()){
        HightLightModel model = iterator.next();
        char[] testChar = model.getPlaceHolder().toCharArray();
        int spliterLen = model.getPlaceHolder().length();
        int numLen = model.getContentLen();
        int  _additionIndex = indexOf(txtCharArray, 0, seg.count,testChar,0,testChar.length,0);
        if(_additionIndex != -1){
          int postfixIndex = _additionIndex + spliterLen + numLen;
          // A closing delimiter that would start at or past the end of the run means no span. Any
          // other characters after the opening delimiter are still checked.
          if(postfixIndex >= txtCharArray.length){
            continue;
          }
          // If the run ends partway through the closing delimiter, the unfilled slots stay '\0'
          // and the comparison below fails.
          char[] postfixChar = new char[spliterLen];
          for(int i=0;i<spliterLen;i++){
            if(postfixIndex < txtCharArray.length){
              postfixChar[i]=txtCharArray[postfixIndex++];
            }
          }
          
          //结尾必须是正确的标志才行
          if(isCharArrayEqual(testChar,postfixChar)){
            
            //前缀位置
            for(int i=0;i<spliterLen;i++){
              placeholderMap.put(_additionIndex+i, Color.white);
            }
            
            Color additionColor = model.getColor();
            _additionIndex += spliterLen;
            
            //占位附加项的颜色
            for(int i=0;i<numLen;i++){
              placeholderMap.put(_additionIndex+i, additionColor);
            }
            
            _additionIndex += numLen;
            
            //后缀位置
            for(int i=0;i<spliterLen;i++){
              placeholderMap.put(_additionIndex+i, Color.white);
            }
            
          }
        }
      }
    }
    
    /**
     * Case-insensitive substring search over char arrays. It returns the match position relative
     * to sourceOffset, or -1 if there is none. For example, source "xABc" with target "ab" returns
     * 1, and an empty target returns fromIndex.
     */
    int indexOf(char[] source, int sourceOffset, int sourceCount,
        char[] target, int targetOffset, int targetCount,
        int fromIndex) {
    if (fromIndex >= sourceCount) {
        return (targetCount == 0 ? sourceCount : -1);
    }
    if (fromIndex < 0) {
        fromIndex = 0;
    }
    if (targetCount == 0) {
        return fromIndex;
    }

    char first = target[targetOffset];
    // max is the last start position where the target still fits. If the target is longer than the
    // source, the loop never runs and -1 is returned.
    int max = sourceOffset + (sourceCount - targetCount);

    for (int i = sourceOffset + fromIndex; i <= max; i++) {
        /* Look for first character, ignoring case. */
        if (Character.toUpperCase(source[i]) != Character.toUpperCase(first)) {
          while (++i <= max && Character.toUpperCase(source[i]) != Character.toUpperCase(first));
        }

        /* Found first character, now look at the rest of target */
        if (i <= max) {
            int j = i + 1;
            int end = j + targetCount - 1;
            // j reaches end only if every remaining target character matched ignoring case.
            for (int k = targetOffset + 1; j < end && Character.toUpperCase(source[j]) == Character.toUpperCase(target[k]); j++, k++);

            if (j == end) {
                /* Found whole string. */
                return i - sourceOffset;
            }
        }
    }
    return -1;
}
  }
}
