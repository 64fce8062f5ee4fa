package com.cisco.androidcisco.model;

/**
 * A feed entry that also carries two subtitles and a thumbnail. Unlike the text fields, the id is
 * never set by a constructor.
 */
public class DataSourceItem extends Object

{
    private String _id;
    private String _title;
    private String _link;
    private String _pubDate;
    private String _subtitle1;
    private String _subtitle2;
    private String _thumb;


    public DataSourceItem(String title, String link, String pubDate, String subtitle1, String subtitle2, String thumb)
    {
        _title     = title;
        _link      = link;
        _pubDate   = pubDate;
        _subtitle1 = subtitle1;
        _subtitle2 = subtitle2;
        _thumb     = thumb;
    }

    /**
     * Every text field starts as an empty string rather than null. The id stays null until setId
     * is called.
     */
    public DataSourceItem()
    {
        this("",   // title
             "",   // link
             "",   // pubdate
				 "",   // subtitle1
				 "",   // subtitle2
				 "");  // thumb
    }

    /**
     * 
     * @param title  --value to set
     */
    public void setTitle(String title) 
    {
    	_title = title;
    }
    /**
     * 
     * @return String -- value retrieved
     */
    public String getTitle() 
    {
    	return _title;
    }
    /**
     * 
     * @param link  --value to set
     */
    public void setLink(String link) 
    {
    	_link = link;
    }
    /**
     * 
     * @return String 
     */
    public String getLink() 
    {
    	return _link;
    }

	/**
	 * 
	 * @return String -- value retrieved
	 */
	public String getPubDate() 
	{
		return _pubDate;
	}

	/**
	 * 
	 * @param pubDate   -- value to set
	 */
	public void setPubDate(String pubDate) 
	{
		_pubDate = pubDate;
	}
	
	/**
	 * get row id
	 * @return id if set, otherwise null
	 */
	public String getId() {
		return _id;
	}

	/**
	 * set row id
	 * @param _id the record id
	 */
	public void setId(String _id) {
		this._id = _id;
	}
	
	public void setSubtitle1(String subtitle)
	{
		_subtitle1 = subtitle;
	}
	
	public String getSubtitle1()
	{
		return _subtitle1;
	}

	public void setSubtitle2(String subtitle)
	{
		_subtitle2 = subtitle;
	}
	
	public String getSubtitle2()
	{
		return _subtitle2;
	}
	
	public void setThumb(String thumb)
	{
		_thumb = thumb;
	}
	
	public String getThumb()
	{
		return _thumb;
	}	
}
