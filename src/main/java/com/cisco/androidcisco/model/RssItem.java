package com.cisco.androidcisco.model;

/**
 * Model class for a single rss feed element
 */
public class RssItem 
{
    private String _id;
    private String _title;
    private String _link;
    private String _pubDate;


    /**
     * The id is not a constructor argument. It stays null until setId is called.
     */
    public RssItem(String title, String link, String pubDate)
    {
        _title = title;
        _link = link;
        _pubDate = pubDate;
    }

    /**
     * All three text fields start as empty strings, not null. This lets callers append or compare
     * them without null checks.
     */
    public RssItem()
    {
        this("",   // title
             "",   // link
             "");  // pubdate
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
	
}
