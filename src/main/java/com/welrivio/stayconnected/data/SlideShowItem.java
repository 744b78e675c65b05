/*
 * Holds one slide, built either from an image URL and a link or from a drawable resource id.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class SlideShowItem implements Serializable {

    private String ImageUrl;
    private int image;
    private String AltText;
    private String CaptionTop;
    private String LinkTop;
    private String CaptionBottom;
    private String LinkBottom;

    public SlideShowItem(String imageUrl, String linkTop){
        this.ImageUrl = imageUrl;
        this.LinkTop = linkTop;
    }

    /**
     * Sets only the resource id, so getUrl and getLinkTop return null for such items; the URL
     * constructor leaves the resource id at 0.
     */
    public SlideShowItem(int image){
        this.image = image;
    }

    public String getUrl(){
        return ImageUrl;
    }
    public int getImageID(){

        return image;
    }

    public String getAltText(){return AltText;}
    public String getCaptionTop(){return CaptionTop;}
    public String getLinkTop(){return LinkTop;}
    public String getCaptionBottom(){return CaptionBottom;}
    public String getLinkBottom(){return LinkBottom;}


}
