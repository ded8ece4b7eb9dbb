/*
 * Validates an XML digital signature in a DOM document against one caller-supplied public key. The
 * first Signature element in the XML Signature namespace is located. Its SignedInfo Reference must
 * carry an empty URI, meaning it covers the whole document. The JSR 105 DOM factory then
 * unmarshals and core-validates the signature through a context whose key selector always returns
 * the given key. Any failure is rethrown as XMLSignatureException.
 */
package com.norravio.verification.xml;

import com.norravio.verification.utils.XmlUtils;

import java.security.PublicKey;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSignatureVerifier {

    public static final String SIGNATURE_TAG = "Signature";
    public static final String SIGNED_INFO_TAG = "SignedInfo";
    public static final String REFERENCE_TAG = "Reference";
    public static final String URI_ATTRIBUTE = "URI";

    public static void verifyXMLSignature(Document doc, PublicKey publicKey) throws XMLSignatureException {
        try {
            // A namespace-aware lookup: it finds the element only if the DOM was built with
            // namespace awareness; otherwise nothing matches and validation fails. Only the first
            // match is checked.
            NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, SIGNATURE_TAG);
            if (nl.getLength() == 0) {
                throw new IllegalStateException("could not find signature element");
            }
            Element signature = (Element) nl.item(0);
            Element signedInfo = XmlUtils.getSingleElementByTagName(signature, SIGNED_INFO_TAG);
            Element reference = XmlUtils.getSingleElementByTagName(signedInfo, REFERENCE_TAG);
            String uri = XmlUtils.getAttributeValue(reference, URI_ATTRIBUTE);
            // Rejects an absent URI and any non-empty one, such as "#part", so a signature over
            // only a fragment cannot pass.
            if(uri == null || !uri.isEmpty()){
                throw new IllegalStateException("Signature does not refer to document root");
            }

            // Validation context that always supplies the given public key; a DOM XMLSignatureFactory unmarshals the signature from it
            DOMValidateContext valContext = new SingleKeyDOMValidateContext(publicKey, signature);

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

            // Reads the Signature element from the node stored in the validation context.
            XMLSignature xmlSig = fac.unmarshalXMLSignature(valContext);

            // Core validation checks both the signature value over SignedInfo and the digest of
            // every reference.
            boolean validCore = xmlSig.validate(valContext);
            if (!validCore) {
                throw new IllegalStateException("xml signature not valid");
            }
        } catch (Exception e) {
            // Also wraps the IllegalStateExceptions raised above, so callers see one exception
            // type.
            throw new XMLSignatureException("xml signature validation failed", e);
        }
    }

    /**
     * The key selector ignores KeyInfo, purpose and algorithm, so any key embedded in the
     * signature is never used; only the caller's key decides validity.
     */
    private static class SingleKeyDOMValidateContext extends DOMValidateContext {

        public SingleKeyDOMValidateContext(PublicKey publicKey, Node node) {
            super(new KeySelector() {
                @Override
                public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) {
                    return () -> publicKey;
                }
            }, node);
        }

    }

}
