/*
 * Plain value object holding an n_ID, seven text fields set by the full constructor, and
 * content_web, which only its own setter fills. No field is validated or derived from another.
 */
package de.mimetor.campusapp._item;

public class Item_News {

	private Integer n_ID;
	private String title;
	private String author;
	private String updated;
	private String content;
	private String link;
	private String ebene1;
	private String ebene2;
	private String content_web;
	
	public Item_News() {
		super();

	}

	/**
	 * Takes n_ID as an int, boxed into the Integer field, so this constructor never stores a null
	 * id; content_web stays null until setContent_Web is called.
	 */
	public Item_News(int n_ID, String title, String author, String updated, String content, String link, String ebene1, String ebene2) {
		super();

        setN_ID(n_ID);
		setTitle(title);
		setAuthor(author);
		setUpdated(updated);
		setContent(content);
		setLink(link);
		setEbene1(ebene1);
		setEbene2(ebene2);
	}

    public Integer getN_ID() {
        return n_ID;
    }

    public void setN_ID(Integer n_ID) {
        this.n_ID = n_ID;
    }

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getEbene1() {
		return ebene1;
	}
	
	public void setEbene1(String ebene1) {
		this.ebene1 = ebene1;
	}

	public String getEbene2() {
		return ebene2;
	}
	
	public void setEbene2(String ebene2) {
		this.ebene2 = ebene2;
	}

	public String getContent_Web() {
		return content_web;
	}
	
	public void setContent_Web(String content_web) {
		this.content_web = content_web;
	}
}
