/*
 * Describes a study group and chains copies of group templates into a doubly linked list. init
 * clones each template from a start position on, gives it an id and position, and links it after
 * the previous one, so that every node shares the first node as header. loadingData fills a
 * group's words according to its word source, and an error group with no stored words passes
 * control to the next group. saveGroupErorrWord clears old error rows according to the level
 * before saving the new list.
 */
package cn.garvitix.supercet.superword.bean;

import cn.garvitix.supercet.superword.ConsWords;

import java.util.List;

public class Group implements Cloneable {
	@Override
	public String toString() {
		return "Group [id=" + id + ", postion=" + postion + ", name=" + name
				+ ", level=" + level + ", wordSource=" + wordSource + "]";
	}
	private int id;
	private int postion;
	private String name;
	private int level;
	private String errorDb;

	/**
	 * errorDb is kept as a string and parsed into a GroupWordSource on each call.
	 */
	public ConsWords.GroupWordSource getErrorDb() {
		return ConsWords.GroupWordSource.parseString(errorDb);
	}

	public void setErrorDb(String errorDb) {
		this.errorDb = errorDb;
	}
	
	public int getPostion() {
		return postion;
	}
	public void setPostion(int postion) {
		this.postion = postion;
	}
	public Group getHeard() {
		return header;
	}

	
	/**
	 * Links both directions and copies this node's header to the new node, so this node's header
	 * must already be set. init sets it on the first node.
	 */
	public void setNext(Group nextGroup) {
		nextGroup.pre = this;
		this.next = nextGroup;
		nextGroup.header = header;
	}

	private Group next;
	private Group pre;
	private Group header;
	private List<Word> mGroupWords;
	private String wordSource;
	private int mPackageId;

	public boolean isNext() {
		return !(next==null);
	}
	/**
	 * Loads the next group's words before returning it, and may skip further ahead. next must be
	 * non-null, which isNext checks.
	 */
	public Group moveNext() {
		next.loadingData();
		return next;
	}
	public void setPackageId(int i){
		mPackageId=i;
	}
	
	/**
	 * Requires postion < groupConfig.size(), or last stays null. Ids are 12*packageId+i. For
	 * example, packageId 2, postion 3 and 12 templates give ids 27 to 35 with positions 3 to 11.
	 */
	public static Group init(List<Group> groupConfig, int packageId,int postion) {
		Group last =null;
		for(int i=postion;i<groupConfig.size();i++){
			Group temp = null;
			try {
				// Group does not override clone, so this is Object's shallow field copy of the
				// template.
				temp = (Group) groupConfig.get(i).clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			temp.setPackageId(packageId);
			temp.setId(12*packageId+i);
			temp.setPostion(i);
			if(last==null){
				last = temp;
				last.header = last;
			}else{
				last.setNext(temp);
				last = temp;
			}
			
		}
		Group head = last.getHeard();
		// Only the head is loaded here, and the group returned can be a later one when leading
		// error groups are empty.
		return head.loadingData();
	}
	/**
	 * 加载本组单词，错题组没有单词时跳到下一组
	 * @return
	 */
	private Group loadingData() { 
		Group temp = this;
		switch (getWordSource()) {
		case newGroup:
			mGroupWords = SmartWord.queryWordGroup(getId());
			break;
		case errorStrengthen:
		case errorHard:
			mGroupWords =ErorrWord.queryWordsByLevel(temp);
			// moveNext loads the next group in turn, so a run of empty error groups is skipped
			// until one with words, or a non-error group, is reached.
			if(mGroupWords==null||mGroupWords.size()==0){
				temp = moveNext();
			}
			break;
		case newPackage:
			mGroupWords = SmartWord.queryWordPackage(mPackageId);
			break;
		}
		return temp;
	}
	
	public List<Word> getWords(){
		return mGroupWords;
		
	}
	
	public void setWords( List<Word> groupWords){
	    mGroupWords=groupWords;
	}
	
	public void saveGroupErorrWord(List<Word> erorWord){
		//困难和强化，要先把数据库里的删除
		if(this.getLevel()==ConsWords.GroupLevel.strengthen){
			ErorrWord.deleteLevel(this);
		}
		if(this.getLevel()==ConsWords.GroupLevel.hard){
			ErorrWord.deleteAll();
		}
		ErorrWord.saveWordsByLevel(this,erorWord);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public ConsWords.GroupWordSource getWordSource() {
		return ConsWords.GroupWordSource.parseString(wordSource);
	}
	public void setWordSource(String wordSource) {
		this.wordSource = wordSource;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	public ConsWords.GroupLevel getLevel() {
		return ConsWords.GroupLevel.parseint(level);
	}
	public void setLevel(int level) {
		this.level = level;
	}
	

}
