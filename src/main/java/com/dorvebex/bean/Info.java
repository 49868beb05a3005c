/*
 * Holds one information item: id, title, author, content, creation time, two string flags and a
 * numeric type id. Each is read and written through plain accessors with no checks.
 */
package com.dorvebex.bean;

public class Info
{
    private String id;
    private String createtime;
    /**
     * Both flags are strings, so any text is accepted and nothing here maps them to true or false.
     */
    private String pushflag;
    private String publicflag;
    private String content;
    private String author;
    /**
     * The only primitive field, so an unset type id reads as 0 while every other unset field reads
     * as null.
     */
    private int typeid;
    private String title;
    
    public void setTitle(String val)
    {
    	this.title = val;
    }
    public String getTitle()
    {
    	return this.title;
    }
    
    public void setTypeid(int val)
    {
    	this.typeid = val;
    }
    public int  getTypeid()
    {
    	return this.typeid;
    }
    
    public void setAuthor(String val)
    {
    	this.author = val;
    }
    public String getAuthor()
    {
    	return this.author;
    }
    public void setContent(String val)
    {
    	this.content = val;
    }
    public String getContent()
    {
    	return this.content;
    }

    public void setPublicflag(String val)
    {
    	this.publicflag = val;
    }
    public String getPublicflag()
    {
    	return this.publicflag;
    }
    
    public void setPushflag(String val)
    {
    	this.pushflag = val;
    }
    public String getPushflag()
    {
    	return this.pushflag;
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
