/*
 * Holds one message record as strings only. The fields cover identifiers, create and send timing,
 * send outcome and state, display text and link, type, channel and receiver, and packaged content
 * and open type. Every setter stores its argument unchanged and every getter returns it, so null,
 * empty or duplicate values are accepted. Nothing ties related fields together; for example, a
 * send result may be set without any send time.
 */
package com.dorvebex.bean;

public class MsgBean
{
	   private String id;
	   private String createtime;
	   /**
	    * Create and send times are plain strings, so neither format nor order is checked; a send
	    * time earlier than the create time is stored as given.
	    */
	   private String sendtime;
	    private String remark;
	    private String sendresult;
	    /**
	     * Held separately from id; both exist side by side and no code here derives one from the
	     * other.
	     */
	    private String msgid;
	    
	    private String state;
	    
	    private String url;
	    private String content;
	    private String title;
	    private String msgtype;
	    /**
	     * Channel and receiver are separate strings, with no check that the receiver belongs to
	     * the channel.
	     */
	    private String channelid;
	    private String receiveid;
	    /**
	     * Kept apart from content, so setting one does not update the other; callers that need
	     * both must set both.
	     */
	    private String pkgcontent;
	    private String opentype;
	    

	    public void setOpentype(String opentype)
	    {
	    	this.opentype = opentype;
	    }
	    public String getOpentype()
	    {
	    	return this.opentype;
	    }
	    
	    public void setPkgcontent(String pkgcontent)
	    {
	    	this.pkgcontent = pkgcontent;
	    }
	    public String getPkgcontent()
	    {
	    	return this.pkgcontent;
	    }
	    
	    
	    public void setReceiveid(String receiveid)
	    {
	    	this.receiveid = receiveid;
	    }
	    public String getReceiveid()
	    {
	    	return this.receiveid;
	    }
	    
	    
	    
	    
	    public void setChannelid(String val)
	    {
	    	this.channelid = val;
	    }
	    public String getChannelid()
	    {
	    	return this.channelid;
	    }
	    

	    public void setMsgtype(String val)
	    {
	    	this.msgtype = val;
	    }
	    public String getMsgtype()
	    {
	    	return this.msgtype;
	    }
	    
	    
	  
	    public void setTitle(String val)
	    {
	    	this.title = val;
	    }
	    public String getTitle()
	    {
	    	return this.title;
	    }
	    
	    public void setContent(String val)
	    {
	    	this.content = val;
	    }
	    public String getContent()
	    {
	    	return this.content;
	    }
	    
	    
	    
	    public void setUrl(String val)
	    {
	    	this.url = val;
	    }
	    public String getUrl()
	    {
	    	return this.url;
	    }
	    
	    
	    
	    public void setState(String val)
	    {
	    	this.state = val;
	    }
	    public String getState()
	    {
	    	return this.state;
	    }
	    
	    
	    
	    
	    
	  
	    public void setMsgid(String val)
	    {
	    	this.msgid = val;
	    }
	    public String getMsgid()
	    {
	    	return this.msgid;
	    }
	    
	    
	    
	    
	    
	    
	    public void setSendresult(String val)
	    {
	    	this.sendresult = val;
	    }
	    public String getSendresult()
	    {
	    	return this.sendresult;
	    }
	    
	    
	    
	    public void setRemark(String val)
	    {
	    	this.remark = val;
	    }
	    public String getRemark()
	    {
	    	return this.remark;
	    }
	    
	    
	    
	    
	    public void setSendtime(String val)
	    {
	    	this.sendtime = val;
	    }
	    public String getSendtime()
	    {
	    	return this.sendtime;
	    }
	    
	    
	    
	    public void setCreatetime(String val)
	    {
	    	this.createtime = val;
	    }
	    public String getCreatetime()
	    {
	    	return this.createtime;
	    }
	    
	    
	    
	    
	    public void setId(String val)
	    {
	    	this.id = val;
	    }
	    public String getId()
	    {
	    	return this.id;
	    }
	    
}
