/*
 * Collects one page's segments, alternate segments, annotations, numbers, strings and ranges. Each
 * list is created on first use by its getter. Add methods append an item and return its index for
 * the matching index getter. Index getters never create a list and return null, or an empty string
 * for texts, when nothing is there. Clear methods empty only lists that exist, so a list that was
 * never used stays null.
 */
package org.renvaren.app.lib.model;

import java.util.ArrayList;
import java.util.List;

public class PageContent {

	// These lists are all initialized lazily.
	private List<TextSegment> segments;
	private List<TextSegment> altSegments;
	private List<Annotation> annotations;
	private List<Annotation> secondaryAnnotations;
	private List<Integer> numbers;
	private List<String> texts;
	private RangeList ranges;

	/**
	 * Every list starts null; the has methods and index getters treat null as empty.
	 */
	public PageContent() {
		this.segments = null;
		this.altSegments = null;
		this.annotations = null;
		this.secondaryAnnotations = null;
		this.numbers = null;
		this.texts = null;
		this.ranges = null;
	}

	/**
	 * getTexts() runs first so the field is non-null when size is read; the first text returns 0,
	 * the second 1.
	 */
	public int addText(String sText) {
		getTexts().add(sText);
		return texts.size() - 1;
	}

	/**
	 * Builds a segment from the text, label and book info and returns its index in the main
	 * segment list.
	 */
	public int addSegment(String sText, String sLabel, Book info) {
		TextSegment segment;

		segment = new TextSegment();
		segment.setText(sText);
		segment.setLabel(sLabel);
		segment.setInfo(info);
		getSegments().add(segment);
		return segments.size() - 1;
	}

	/**
	 * The annotation gets only a label and book info; returns its index in the annotation list.
	 */
	public int addAnnotation(String sLabel, Book info) {
		Annotation annot;

		annot = new Annotation();
		annot.setLabel(sLabel);
		annot.setInfo(info);
		getAnnotations().add(annot);
		return annotations.size() - 1;
	}

	/**
	 * Only the upper bound is checked, so a negative index throws from the list.
	 */
	public TextSegment getSegment(int index) {
		TextSegment segment;
		segment = null;
		if (this.segments != null && index < this.segments.size()) {
			segment = this.segments.get(index);
		}
		return segment;
	}

	/**
	 * Empties every list already created; the lists stay allocated, so later adds reuse them.
	 */
	public void clearAll() {
		clearSegments();
		clearAltSegments();
		clearAnnotations();
		clearSecondaryAnnotations();
		clearRanges();
		clearNumbers();
		clearTexts();
	}

	/**
	 * Same as addSegment, but its indices count separately from those of the main segment list.
	 */
	public int addAltSegment(String sText, String sLabel, Book info) {
		TextSegment segment;

		segment = new TextSegment();
		segment.setText(sText);
		segment.setLabel(sLabel);
		segment.setInfo(info);
		getAltSegments().add(segment);
		return altSegments.size() - 1;
	}

	public TextSegment getAltSegment(int iSeg) {
		TextSegment segment;
		segment = null;
		if (this.altSegments != null && iSeg < this.altSegments.size()) {
			segment = this.altSegments.get(iSeg);
		}
		return segment;
	}

	public void clearSegments() {
		if (this.segments != null) {
			this.segments.clear();
		}
	}

	/**
	 * Returns the live list, so changes a caller makes to it appear on this page.
	 */
	public List<TextSegment> getSegments() {
		if (this.segments == null)
			this.segments = new ArrayList<TextSegment>();
		return this.segments;
	}

	public Annotation getAnnotation(int index) {
		Annotation annot;

		annot = null;
		if (this.annotations != null && index < this.annotations.size()) {
			annot = this.annotations.get(index);
		}
		return annot;
	}

	/**
	 * Same rule as the other index getters: null when the list is absent or the index is too high.
	 */
	public Range getRange(int index) {
		Range range;

		range = null;
		if (this.ranges != null && index < this.ranges.size()) {
			range = this.ranges.get(index);
		}
		return range;
	}

	public boolean hasSegments() {
		return (this.segments != null && !this.segments.isEmpty());
	}

	public void clearAltSegments() {
		if (this.altSegments != null) {
			this.altSegments.clear();
		}
	}

	/**
	 * Skips a number already present, so adding 3, 5, 3 leaves [3, 5].
	 */
	public void addNumber(int number) {
		List<Integer> numbers;

		numbers = getNumbers();
		if (!numbers.contains(number))
			numbers.add(new Integer(number));
	}

	/**
	 * Returns "" rather than null for a missing list or index, unlike the other index getters.
	 */
	public String getText(int index) {
		String sRet;

		sRet = "";
		if (this.texts != null && index < this.texts.size()) {
			sRet = this.texts.get(index);
		}
		return sRet;
	}

	public List<TextSegment> getAltSegments() {
		if (this.altSegments == null)
			this.altSegments = new ArrayList<TextSegment>();
		return this.altSegments;
	}

	public boolean hasAltSegments() {
		return (this.altSegments != null && !this.altSegments.isEmpty());
	}

	public List<Annotation> getAnnotations() {
		if (this.annotations == null)
			this.annotations = new ArrayList<Annotation>();
		return this.annotations;
	}

	public void clearAnnotations() {
		if (this.annotations != null) {
			this.annotations.clear();
		}
	}

	public boolean hasAnnotations() {
		return (this.annotations != null && !this.annotations.isEmpty());
	}

	public void clearSecondaryAnnotations() {
		if (this.secondaryAnnotations != null) {
			this.secondaryAnnotations.clear();
		}
	}

	/**
	 * Created as a RangeList, so callers can use addRange and get the new index back.
	 */
	public RangeList getRanges() {
		if (this.ranges == null)
			this.ranges = new RangeList();
		return this.ranges;
	}

	public void clearRanges() {
		if (this.ranges != null) {
			this.ranges.clear();
		}
	}

	public List<Integer> getNumbers() {
		if (this.numbers == null)
			this.numbers = new ArrayList<Integer>();
		return this.numbers;
	}

	public void clearNumbers() {
		if (this.numbers != null) {
			this.numbers.clear();
		}
	}

	public List<String> getTexts() {
		if (this.texts == null)
			this.texts = new ArrayList<String>();
		return this.texts;
	}

	public void clearTexts() {
		if (this.texts != null) {
			this.texts.clear();
		}
	}
}
