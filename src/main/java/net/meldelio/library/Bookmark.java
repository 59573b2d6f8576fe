/*
 * Holds one BOOKMARK row: the id, the edition it belongs to, the page and a title. The id stays
 * null until BookmarkDao inserts the row and writes the new row id back through setId. Every field
 * is boxed, so a database NULL can be kept as null.
 */
package net.meldelio.library;

/**
 * Entity mapped to table BOOKMARK, shaped as greenDAO's generator writes it. The page is
 * one-based.
 */
public class Bookmark {

	private Long id;
	private String editionID;
	private Integer page;
	private String title;

	public Bookmark() {
	}

	public Bookmark(Long id) {
		this.id = id;
	}

	public Bookmark(Long id, String editionID, Integer page, String title) {
		this.id = id;
		this.editionID = editionID;
		this.page = page;
		this.title = title;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEditionID() {
		return editionID;
	}

	public void setEditionID(String editionID) {
		this.editionID = editionID;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
