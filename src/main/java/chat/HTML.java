/*
 * Builds HTML fragments, plus one JSON string, by plain string concatenation; every method is
 * stateless and returns text for the caller to join. Open and close pairs such as otable and
 * ctable, odiv and cdiv, and the round-corner starters with closeRoundCorderDiv must be called in
 * that order around the caller's content. The select builders read each list element as a
 * KeyValue, emitting its key as the option value and its value as the text; most prepend a
 * placeholder option with value -1, and several rewrite values that contain a dash.
 */
package chat;

import java.util.ArrayList;

import org.json.JSONObject;

public class HTML {

    public String link(String href, String title) {
        String link = "<a href=\"" + href + "\" >" + title + "</a>";
        return link;
    }

    public String linkToIndex(String href, String title) {
        // Appends "/index.html" to href, so "docs" links to "docs/index.html"; an href ending in a
        // slash gives a double slash.
        String link = "<a href=\"" + href + "/index.html\" >" + title + "</a>";
        return link;
    }

    public String h3(String title) {
        String h3 = "<h3>" + title + "</h3>";

        return h3;
    }

    public String otable(String style) {
        // The style sits inside single quotes; close the table with ctable.
        String table = "<table style='" + style + "' >\n";
        return table;
    }

    public String ctable() {
        return "</table>\n";
    }

    public String tr(String cell1, String cell2) {
        String tr = "<tr><td>" + cell1 + "</td><td>" + cell2 + "</td></tr>";
        return tr;
    }

    public String drawSelect(ArrayList list, String name) {
        // No placeholder option here, and a null list gives an empty select; every element must be
        // a KeyValue or the cast throws ClassCastException.
        String out = "<select name=\"" + name + "\" id=\"" + name + "\" >";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                out += "<option value=\"" + item.getKey() + "\">" + item.getValue() + "</option>";
            }
        }
        out += "</select>";
        return out;
    }
    
     public String drawList(ArrayList list, String name,String Title,String onchange) {
        // multiple="true" lets several options be chosen at once; the onchange handler sits in
        // single quotes while name and id use double quotes.
        String out = "<select  multiple=\"true\" name=\"" + name + "\" id=\"" + name + "\" onchange='"+onchange+"'>";
      
            
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                out += "<option value=\"" + item.getKey() + "\">" + item.getValue() + "</option>";
            }
        }
        out += "</select>";
        return out;
    }

    public String drawSelect(ArrayList list, String name,String Title,String onchange) {
        String out = "<select name=\"" + name + "\"  id=\"" + name + "\" onchange=\""+onchange+"\">";
        // flag starts true, so the placeholder with value -1 and the Title text is always emitted
        // first, even for a null or empty list.
        boolean flag = true;
         if (flag) {
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag = false;
            }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                out += "<option value=\"" + item.getKey() + "\">" + item.getValue() + "</option>";
            }
        }
        
        
        out += "</select>";
        return out;
    }
    
    public String drawOptions(ArrayList list, String name,String Title,String onchange) {
        // Produces a JSON array string rather than markup: the first object carries value "-1" and
        // the title, then one object follows per KeyValue, with JSONObject.quote escaping each
        // string and turning null into "". Title "Pick" and one item ("7","Ann") give [{ "value":
        // "-1" ,"title": "Pick" } ,{ "value": "7" ,"title": "Ann" } ].
        String out = "[";
        boolean flag = true;
        out+="{ \"value\": \"" + -1 + "\" ,\"title\": " + JSONObject.quote(Title) + " } ";
        flag = false;
        if (list != null ) {        
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                out += ",{ \"value\": " + JSONObject.quote(item.getKey()) + " ,\"title\": " + JSONObject.quote(item.getValue()) + " } ";
            }
        }
        return out+"]";
    }

      public String drawSelect(ArrayList list, String name,String Title,String onchange,String className) {
        String out = "<select name=\"" + name + "\"  id=\"" + name + "\" onchange=\""+onchange+"\"  class=\""+className+"\" >";
        boolean flag = true;
         if (flag) {
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag = false;
            }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                item = new KeyValue(item.getKey(), item.getValue()); // a copy: the caller's list keeps its values
                // Only a dash after the first character triggers the rewrite; a value starting
                // with "-" or holding none passes through. The text before the first dash is
                // trimmed and joined to the rest by " -- ": "Smith-Ann" becomes "Smith -- Ann",
                // while "Smith - Ann" keeps the space after the dash and becomes "Smith --  Ann".
                if(item.getValue()!=null && item.getValue().indexOf("-")>0){
                // The limit of 2 splits at the first dash only, so "A-B-C" keeps "B-C" whole as
                // the second part.
                String[] s = item.getValue().split("-", 2);
                
                     int len = s[0].trim().length();
                     if(len<12){
                         len=len-1;
                         for (int x = len; x < 12; x++) {
                            s[0] = s[0].trim() + "";
                        }
                    }
                item.setValue(s[0].trim()+" -- "+s[1]);
            }
                // Option text is framed by one space on each side.
                out += "<option value=\"" + item.getKey() + "\"> " + item.getValue() + " </option>";
            }
        }
        
        
        out += "</select>";
        return out;
    }
      
        /**
         * Same output as the five-argument drawSelect, except the onchange argument is bound to
         * the onclick attribute.
         */
        public String drawSelect1(ArrayList list, String name,String Title,String onchange,String className) {
        String out = "<select name=\"" + name + "\"  id=\"" + name + "\" onclick=\""+onchange+"\"  class=\""+className+"\" >";
        boolean flag = true;
         if (flag) {
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag = false;
            }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                item = new KeyValue(item.getKey(), item.getValue()); // a copy: the caller's list keeps its values
                if(item.getValue()!=null && item.getValue().indexOf("-")>0){
                String[] s = item.getValue().split("-", 2);
                
                     int len = s[0].trim().length();
                     if(len<12){
                         len=len-1;
                         for (int x = len; x < 12; x++) {
                            s[0] = s[0].trim() + "";
                        }
                    }
                item.setValue(s[0].trim()+" -- "+s[1]);
            }
                out += "<option value=\"" + item.getKey() + "\"> " + item.getValue() + " </option>";
            }
        }
        
        
        out += "</select>";
        return out;
    }

    public String drawSelect(ArrayList list, String name,String Title,String onchange,String className,String onclick) {
        // The onclick argument is bound to onfocus and onchange to onchange; values containing a
        // dash are rewritten as in the five-argument version.
        String out = "<select name=\"" + name + "\"  id=\"" + name + "\" onfocus=\""+onclick+"\"  class=\""+className+"\" \" onchange=\""+onchange+"\">";
        boolean flag = true;
         if (flag) {
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag = false;
            }
        if (list != null ) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                item = new KeyValue(item.getKey(), item.getValue()); // a copy: the caller's list keeps its values
                if(item.getValue()!=null && item.getValue().indexOf("-")>0){
                String[] s = item.getValue().split("-", 2);
                
                     int len = s[0].trim().length();
                     if(len<12){
                         len=len-1;
                         for (int x = len; x < 12; x++) {
                            s[0] = s[0].trim() + "";
                        }
                    }
                item.setValue(s[0].trim()+" -- "+s[1]);
            }
                out += "<option value=\"" + item.getKey() + "\"> " + item.getValue() + " </option>";
            }
        }
        
        
        out += "</select>";
        return out;
    }
    
    public String drawSelect(ArrayList list, String name,String Title,String onchange,String className,String onclick,String selected) {
        String out = "<select name=\"" + name + "\"  id=\"" + name + "\" onfocus=\""+onclick+"\"  class=\""+className+"\" \" onchange=\""+onchange+"\">";
        boolean flag = true;
         if (flag) {
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag = false;
            }
        if (list != null ) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                item = new KeyValue(item.getKey(), item.getValue()); // a copy: the caller's list keeps its values
                if(item.getValue()!=null && item.getValue().indexOf("-")>0){
                String[] s = item.getValue().split("-", 2);

                     int len = s[0].trim().length();
                     if(len<12){
                         len=len-1;
                         for (int x = len; x < 12; x++) {
                            s[0] = s[0].trim() + "";
                        }
                    }
                item.setValue(s[0].trim()+" -- "+s[1]);
            }
                String sel = "";
                // Only options whose key equals selected exactly are marked; a null key never
                // matches and the -1 placeholder is never marked, so with no match the browser
                // shows the first option, the placeholder.
                if(item.getKey()!=null && item.getKey().equals(selected))
                        sel="selected=\"selected\" ";
                
                out += "<option value=\"" + item.getKey() + "\" "+sel+"  > " + item.getValue() + " </option>";
            }
        }


        out += "</select>";
        return out;
    }

    
    public String drawSelect(ArrayList list, String name,String Title) {
        String out = "<select name=\"" + name + "\"  id=\"" + name + "\" >";
        boolean flag = true;
         if (flag) {
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag = false;
            }
        if (list != null ) {
            for (int i = 0; i < list.size(); i++) {
                KeyValue item = (KeyValue) list.get(i);
                item = new KeyValue(item.getKey(), item.getValue()); // a copy: the caller's list keeps its values
                if(item.getValue()!=null && item.getValue().indexOf("-")>0){
                    String[] s = item.getValue().split("-", 2);
                    
                    // Pads the part before the first dash with spaces to six characters and
                    // rejoins with a plain dash, so "AB-cd" becomes "AB    -cd"; longer parts stay
                    // as they are and nothing is trimmed.
                    if(s[0].length()<6){
                        for (int x=s[0].length(); x < 6; x++) {
                            s[0] += " ";
                        }
                        
                    }
                    item.setValue(s[0] + "-" + s[1]);
                }
                out += "<option value=\"" + item.getKey() + "\">" + item.getValue() + "</option>";
            }
        }
        
        
        out += "</select>";
        return out;
    }
    
    
    public String drawNumberSelect(int number, String name,String Title) {
        String out = "<select name=\"" + name + "\"  id=\"" + name + "\" >";
        boolean flag=true;
        // The placeholder is written on the loop's first pass, so a number below 1 yields an empty
        // select with no placeholder; number 3 gives -1, 1, 2, 3.
        for (int i = 1; i <= number; i++) {
            if(flag){
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag=false;
            }
            out += "<option value=\"" + i + "\">" + i + "</option>";
        }
        out += "</select>";
        return out;
    }
    
    public String drawNumberSelect(int number, String name,String Title,String onchange) {
        String out = "<select name=\"" + name + "\" id=\"" + name + "\" onchange=\""+onchange+"\" >";
        boolean flag=true;
        for (int i = 1; i <= number; i++) {
             if(flag){
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag=false;
            }
            out += "<option value=\"" + i + "\">" + i + "</option>";
        }        
        out += "</select>";
        return out;
    }

    public String drawNumberSelect(int start,int number, String name,String Title,String onchange) {
        String out = "<select name=\"" + name + "\" id=\"" + name + "\" onchange=\""+onchange+"\" >";
        boolean flag=true;
        // Counts from start to number inclusive: start 5 and number 7 give the placeholder then 5,
        // 6, 7, while a start above number leaves the select empty.
        for (int i = start; i <= number; i++) {
             if(flag){
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag=false;
            }
            out += "<option value=\"" + i + "\">" + i + "</option>";
        }
        out += "</select>";
        return out;
    }

    public String drawNumberSelect(int start,int number, String name,String Title,String onchange,String classnane) {
        // Same as the previous overload, with classnane written into a class attribute.
        String out = "<select name=\"" + name + "\" id=\"" + name + "\" onchange=\""+onchange+"\" class=\""+classnane+"\" >";
        boolean flag=true;
        for (int i = start; i <= number; i++) {
             if(flag){
                out += "<option value=\"" + -1 + "\">" + Title + "</option>";
                flag=false;
            }
            out += "<option value=\"" + i + "\">" + i + "</option>";
        }
        out += "</select>";
        return out;
    }

   public String textarea(String name,String value,String onkeydown,int width,int height){
       // The value goes between the tags as given, and width and height become pixel sizes in the
       // inline style.
       String ret="<textarea name='"+name+"' id='"+name+"' onkeydown='"+onkeydown+"' style='width:"+width+"px;height:"+height+"px;' >\n";
        ret+=value;
        ret+="</textarea>\n";
       return ret;
   }
   
    public String odiv(String id,int width,int height){
        return "<div id='" +id+ "' style='width:"+width+"px;height:"+height+"px;'>";
    }
    
    public String odiv(String id,int width,int height,String moreStyles){
        // moreStyles is appended right after the height declaration's semicolon, so "border:1px
        // solid" yields ...height:20px;border:1px solid'.
        return "<div id='" +id+ "' style='width:"+width+"px;height:"+height+"px;" + moreStyles + "'>";
    }
    
    public String cdiv() {
        return "</div>";
    }
    
    public String hiddenDiv(String id,String content) {
        // display:none keeps the content hidden until script changes the style.
        return "<div id='" +id+ "' style='display:none;'>"+content+"</div>";
    }
    
    public String button(String name,String value,String onclick){
        String ret = "<input type='button' name='"+name+"' id='"+name+"' value='"+value+"' onclick='"+onclick+"' />\n";
        return ret;
    }

    public String hidden(String name,String value){
        String ret = "<input type='hidden' name='"+name+"' id='"+name+"' value='"+value+"' />\n";
        return ret;
    }

    public String text(String name,String value){
        String ret = "<input type='text' name='"+name+"' id='"+name+"' value='"+value+"' />\n";
        return ret;
    }

    public String img(String src,String alt,String classname){
        String ret = "<img src='"+src+"' alt='"+alt+"' class='"+classname+"'/>\n";
        return ret;
    }

    public String p(String value){
        return "<p>"+value+"</p>\n";
    }

    public String p(String value,String style){
        return "<p style='"+style+"'>"+value+"</p>\n";
    }    
    
    public String startRoundCornerDiv(int width,int height,String morestyles){
        // Opens eight nested divs, classes t through tr, that stay open until closeRoundCorderDiv
        // emits the eight matching closing tags.
        String ret="<div class='t' style='width:"+width+"px;"+morestyles+"'><div class='b'><div class='l'><div class='r'><div class='bl'><div class='br'><div class='tl'>";
        ret+="<div class='tr'>";
        return ret;
    }

    public String startGreenRoundCornerDiv(int width,int height){
        // Same eight-deep nesting with g-prefixed classes, setting the height on both the outer
        // and the innermost div, so closeRoundCorderDiv closes it too.
        String ret="<div class='gt' style='width:"+width+"px;height:"+height+"px'><div class='gb'><div class='gl'><div class='gr'><div class='gbl'><div class='gbr'><div class='gtl'>";
        ret+="<div class='gtr' style='height:"+height+"px' >";
        return ret;
    }

    public String closeRoundCorderDiv(){
        // Eight closing tags in all, one here and seven below, matching the depth of either
        // starter.
        String ret=" </div>";
        ret+="</div></div></div></div></div></div></div> ";
        return ret;
    }

    public String jQueryScript(String Method){
        // Method is placed inside jQuery's $(function(){...}), so it runs once the DOM is ready;
        // jQuery must already be loaded when this script runs.
        String ret="";
        ret+="<script>\n";
        ret+="$(function() {\n";
        ret+=Method;
        ret+="});\n";
        ret+="</script>";
        return ret;
    }
}
