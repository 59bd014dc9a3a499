package com.melralor.unab.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Value Object of course
 * Objecto custom que sera usado en las listas de cursos item
 */
@SuppressWarnings({"UnusedDeclaration"})
public class CourseVO implements Serializable, Cloneable{
	/**
	 * Internal Version Object
	 */
	private static final long serialVersionUID = 8657778619781344328L;
	/**
	 * Nombre del curso
	 */
	private String courseName;
	/**
	 * Nombre corto del curso
	 */
	private String courseShortName;
	/**
	 * Tipo de curso
	 */
	private String typeId;
	/**
	 * Id o codigo del curso
	 */
	private String courseId;
	/**
	 * Codigo del curso en Moodle
	 */
	private String courseIdMoodle;
	/**
	 * Periodo del curso
	 */
	private String period;
	/**
	 * PIDM del alumno
	 */
	private String pidm;
	/**
	 * Informacion de los profesores del curso
	 */
	private ArrayList<HashMap<String, String>> professorList; 
	/**
	 * Nivel de agrupacion en la lista de cursos
	 */
	private int level;
	/**
	 * Seccion del curso
	 */
	private String section;
	/**
	 * Id del programa al que pertenece el curso
	 */
	private String programId;
	/**
	 * Programa al que pertenece el curso
	 */
	private String programName;
	/**
	 * String a mostrar por pantalla despues de seccion
	 */
	private String sectionDisplay;
	/**
	 * String a mostrar por pantalla despues de periodo
	 */
	private String periodDisplay;
	/**
	 * Referencia del curso
	 */
	private String reference;
	/**
	 * Plataforma del la cual proviene el curso
	 */
	private String platform;
	/**
	 * Tipo de curso del estudiante
	 */
	private String courseType;

	/**
	 * Nrc del curso respectivo
	 */
	private String nrc;

	// CourseModel serializes this class to its file, so every field type must stay serializable,
	// and changing serialVersionUID makes stored files unreadable.
	private String platformId;

	public String getCourseShortName() {
		return courseShortName;
	}

	public void setCourseShortName(String courseShortName) {
		this.courseShortName = courseShortName;
	}

	// CourseModel looks up getters by name through reflection for grouping, so renaming a getter
	// breaks any grouping entry that names it.
	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	
	public String getCourseIdMoodle() {
		return courseIdMoodle;
	}
	
	public void setCourseIdMoodle(String courseIdMoodle) {
		this.courseIdMoodle = courseIdMoodle;
	}
	
	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPidm() {
		return pidm;
	}

	public void setPidm(String pidm) {
		this.pidm = pidm;
	}
		
	// The concrete ArrayList and HashMap types keep the professor data serializable with the rest
	// of the course.
	public ArrayList<HashMap<String, String>> getProfessorList() {
		return professorList;
	}

	public void setProfessorList(ArrayList<HashMap<String, String>> professorList) {
		this.professorList = professorList;
	}
	
	// Header rows built by getCourseGroupedList set this to their grouping depth and reuse
	// programName as the group label.
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public String getSection() {
		return section;
	}
	
	public void setSection(String section) {
		this.section = section;
	}
	
	public String getProgramId() {
		return programId;
	}
	
	public void setProgramId(String programId) {
		this.programId = programId;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Shallow copy, so the copy shares the same professorList instance.
		return super.clone();
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getSectionDisplay() {
		return sectionDisplay;
	}

	public void setSectionDisplay(String sectionDisplay) {
		this.sectionDisplay = sectionDisplay;
	}

	public String getPeriodDisplay() {
		return periodDisplay;
	}

	public void setPeriodDisplay(String periodDisplay) {
		this.periodDisplay = periodDisplay;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getNrc() {
		return nrc;
	}

	public void setNrc(String nrc) {
		this.nrc = nrc;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}
}
