/*
 * Builds a tree from a DOM element and writes it back out as XML text. Each node is itself the
 * list of its child elements, filled recursively by the constructor, and also keeps its tag name,
 * the joined text of its direct text nodes, and its attributes; findSingleChild, toXmlString,
 * equals and hashCode all work over these children.
 */
package com.nhn.plist;

import android.support.v4.app.G;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Children are the list contents, so changing the list after construction changes equality, hash
 * and XML output.
 */
public final class PlistElement extends LinkedList<PlistElement> {
    private final String         nodeName;
    private final String         text;
    private final PlistAttributes attributes;

    /**
     * コンストラクタ。
     * @param node 親タグのノード
     */
    public PlistElement(Element node) {
        super();
        this.attributes = new PlistAttributes(node);
        NodeList childNodes = node.getChildNodes();
        this.nodeName = node.getNodeName();
        StringBuilder textBuilder = new StringBuilder();
        // Only element and text nodes are kept, so comments and CDATA sections are dropped; all
        // direct text nodes are joined, so indentation around child elements becomes this
        // element's text.
        for ( int i = 0; i < childNodes.getLength(); i++ ) {
            Node child = childNodes.item( i );
            if ( child.getNodeType() == Node.ELEMENT_NODE ) {
                this.add( new PlistElement( (Element) child ) );
            }
            if ( child.getNodeType() == Node.TEXT_NODE ) {
                textBuilder.append( child.getNodeValue() );
            }
        }
        this.text = textBuilder.toString();
    }

    /**
     * ノード名の一致する子供を一つ取得。存在しない場合（または2つ以上存在した場合）は例外を投げる。<br>
     * @param nodeName 取得したいノードの名前
     * @return 見つかったノード
     * @throws PlistException 存在しない場合(2個以上あった場合)
     */
    public final PlistElement findSingleChild(String nodeName) throws PlistException {
        LinkedList<PlistElement> list = new LinkedList<PlistElement>();
        // Only direct children are searched, with a case-sensitive name match; zero matches and
        // two or more matches both throw, so two key children make findSingleChild("key") fail.
        for ( PlistElement child : this ) {
            if ( child.nodeName.equals( nodeName ) ) {
                list.add( child );
            }
        }
        if ( list.size() != 1 ) {
            throw new PlistException( "Unexpected number of elements of type " + nodeName + " in element <" + this.nodeName
                    + ">" );
        }
        return list.getFirst();
    }

    /**
     * この要素のXMLテキストを作って返す。<br>
     * @return XMLテキスト
     */
    public final String toXmlString() {
        StringBuilder result = new StringBuilder();
        result.append( '<' ).append( this.nodeName );
        // 属性
        if ( this.attributes.size() > 0 ) {
            result.append( this.attributes.toXmlString() );
        }
        // Only an element with neither children nor text is self-closed; whitespace-only text
        // counts as text, so such an element gets separate open and close tags.
        if ( this.isEmpty() && this.text.length() == 0 ) {
            // 子供もテキストもないなら/>で閉じる
            result.append( "/>" );
        }
        else {
            result.append( '>' );
            // テキスト
            result.append( G.a( this.text ) );
            // 子供にも聞く
            for ( PlistElement child : this ) {
                // Children are written after all of this element's text, so text that sat between
                // children in the source ends up before them.
                result.append( child.toXmlString() );
            }
            result.append( "</" ).append( this.nodeName ).append( '>' );
        }
        return result.toString();
    }

    /**
     * テキストを取得。
     * @return テキスト
     */
    public final String getText() {
        return this.text;
    }

    /**
     * 名前を取得。
     * @return 名前
     */
    public final String getName() {
        return this.nodeName;
    }

    @Override
    public final boolean equals(Object o) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        // LinkedList equality compares the child lists pair by pair in order, which recurses into
        // each child's equals.
        if ( !super.equals( o ) ) {
            return false;
        }
        PlistElement that = (PlistElement) o;
        if ( this.attributes != null ? !this.attributes.equals( that.attributes ) : that.attributes != null ) return false;
        if ( this.nodeName != null ? !this.nodeName.equals( that.nodeName ) : that.nodeName != null ) return false;
        if ( this.text != null ? !this.text.equals( that.text ) : that.text != null ) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ( this.attributes != null ? this.attributes.hashCode() : 0 );
        result = 31 * result + ( this.text != null ? this.text.hashCode() : 0 );
        result = 31 * result + ( this.nodeName != null ? this.nodeName.hashCode() : 0 );
        return result;
    }

    @Override
    public final String toString() {
        return '[' + this.nodeName + " = " + this.text + "; " + this.attributes + "; " + super.toString() + ']';
    }
}
